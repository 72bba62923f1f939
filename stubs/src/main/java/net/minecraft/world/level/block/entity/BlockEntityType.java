package net.minecraft.world.level.block.entity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Minecraft's BlockEntityType: a block entity factory and the blocks it is valid for.
public final class BlockEntityType<T extends BlockEntity> {
    /**
     * Built directly with no registry entry, unlike the game, which registers each type under an
     * id.
     */
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            Builder.of(ChestBlockEntity::new, Blocks.CHEST).build(null);
    public static final BlockEntityType<BarrelBlockEntity> BARREL =
            Builder.of(BarrelBlockEntity::new, Blocks.BARREL).build(null);
    public static final BlockEntityType<HopperBlockEntity> HOPPER =
            Builder.of(HopperBlockEntity::new, Blocks.HOPPER).build(null);
    public static final BlockEntityType<BeehiveBlockEntity> BEEHIVE =
            Builder.of(BeehiveBlockEntity::new, Blocks.BEEHIVE).build(null);

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * The data-type argument is ignored in this stub; the game's type keeps it.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        this.factory = factory;
        this.validBlocks = new LinkedHashSet<>(validBlocks);
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    public Set<Block> getValidBlocks() {
        return Collections.unmodifiableSet(validBlocks);
    }

    /** Host-side: makes the type valid for one more block (what BlockEntityTypeAddBlocksEvent does). */
    public void addValidBlock(Block block) {
        validBlocks.add(block);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            Set<Block> set = new LinkedHashSet<>();
            Collections.addAll(set, blocks);
            return new Builder<>(factory, set);
        }

        public BlockEntityType<T> build(Object dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
