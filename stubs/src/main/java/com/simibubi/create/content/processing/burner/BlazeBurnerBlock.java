package com.simibubi.create.content.processing.burner;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.CreateBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.util.StringRepresentable;

import java.util.Locale;

// Stand-in for Create's BlazeBurnerBlock: HEAT_LEVEL in the state, fuel kept by its block entity.
public class BlazeBurnerBlock extends CreateBlock {
    public static final EnumProperty<HeatLevel> HEAT_LEVEL = EnumProperty.create("blaze", HeatLevel.class);

    public BlazeBurnerBlock(Properties properties) {
        super(properties, (pos, state) -> new BlazeBurnerBlockEntity(AllBlockEntityTypes.BLAZE_BURNER, pos, state));
        registerDefaultState(defaultBlockState().setValue(HEAT_LEVEL, HeatLevel.SMOULDERING));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HEAT_LEVEL);
    }

    /**
     * Offers {@code stack} as fuel to the burner at {@code pos}. The result consumes the action when the
     * burner took (or, simulating, would take) the fuel; its object is the stack left over.
     */
    public static InsertResult<ItemStack> tryInsert(BlockState state, Level level, BlockPos pos, ItemStack stack,
                                                   boolean forceOverflow, boolean creative, boolean simulate) {
        if (!(level.getBlockEntity(pos) instanceof BlazeBurnerBlockEntity burner)
                || !burner.tryUpdateFuel(stack, forceOverflow, simulate)) {
            return new InsertResult<>(InteractionResult.FAIL, ItemStack.EMPTY);
        }
        ItemStack rest = stack.copy();
        if (!creative) rest.shrink(1);
        return new InsertResult<>(InteractionResult.SUCCESS, rest);
    }

    /** The result of {@link #tryInsert}: an interaction result and the leftover object. */
    public static final class InsertResult<T> {
        private final InteractionResult result;
        private final T object;

        public InsertResult(InteractionResult result, T object) {
            this.result = result;
            this.object = object;
        }

        public InteractionResult getResult() {
            return result;
        }

        public T getObject() {
            return object;
        }
    }

    /** How hot a burner is, coldest first. */
    public enum HeatLevel implements StringRepresentable {
        NONE, SMOULDERING, FADING, KINDLED, SEETHING;

        public boolean isAtLeast(HeatLevel other) {
            return ordinal() >= other.ordinal();
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
