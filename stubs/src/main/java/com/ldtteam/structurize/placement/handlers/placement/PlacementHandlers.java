/*
 * Only four built-in handlers are registered here. Structurize's own list also has handlers for
 * doors, beds, fire, containers and other special blocks. Here those blocks fall to the general
 * handler, which sets the state and loads the tag.
 */
package com.ldtteam.structurize.placement.handlers.placement;

// Stand-in for Structurize's PlacementHandlers: the global handler list. Handlers are appended; the
// look-up asks the most recently added first, so added handlers win over earlier ones and over the
// built-in general, air and substitution handlers.

import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blocks.ModBlocks;
import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.util.BlockUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlacementHandlers {
    public static final List<IPlacementHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new GeneralHandler());
        handlers.add(new AirHandler());
        handlers.add(new SubstitutionHandler());
        handlers.add(new SolidSubstitutionHandler());
    }

    private PlacementHandlers() {
    }

    public static void add(final IPlacementHandler handler) {
        handlers.add(handler);
    }

    public static IPlacementHandler getHandler(final Level world, final BlockPos pos, final BlockState state) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).canHandle(world, pos, state)) {
                return handlers.get(i);
            }
        }
        return handlers.get(0);
    }

    /**
     * Sets the (already rotated) state and loads the tile data, moved to {@code pos}, into the new block
     * entity. True when the world then holds the state.
     */
    public static boolean handleBlockPlacement(final Level world, final BlockPos pos, final BlockState state,
                                               final RotationMirror rotationMirror, @Nullable final CompoundTag tileEntityData) {
        world.setBlock(pos, state, Block.UPDATE_ALL);
        if (tileEntityData != null) {
            final BlockEntity be = world.getBlockEntity(pos);
            if (be != null) {
                be.loadWithComponents(atPos(tileEntityData, pos), world.registryAccess());
            }
        }
        return world.getBlockState(pos).equals(state);
    }

    /** The items held by the block entity the tag describes (through its item handler), empties left out. */
    public static List<ItemStack> getItemsFromTileEntity(@Nullable final CompoundTag tileEntityData, final BlockState state,
                                                         final Level world) {
        final List<ItemStack> out = new ArrayList<>();
        if (tileEntityData == null || !(state.getBlock() instanceof EntityBlock entityBlock)) {
            return out;
        }
        final BlockPos pos = new BlockPos(tileEntityData.getInt("x"), tileEntityData.getInt("y"), tileEntityData.getInt("z"));
        final BlockEntity be = entityBlock.newBlockEntity(pos, state);
        if (be == null) {
            return out;
        }
        be.loadWithComponents(tileEntityData, world.registryAccess());
        final IItemHandler items = be.getCapability(Capabilities.ItemHandler.BLOCK, null);
        if (items != null) {
            for (int i = 0; i < items.getSlots(); i++) {
                final ItemStack s = items.getStackInSlot(i);
                if (!s.isEmpty()) {
                    out.add(s.copy());
                }
            }
        }
        return out;
    }

    private static CompoundTag atPos(final CompoundTag tag, final BlockPos pos) {
        final CompoundTag copy = tag.copy();
        copy.putInt("x", pos.getX());
        copy.putInt("y", pos.getY());
        copy.putInt("z", pos.getZ());
        return copy;
    }

    /** Any block: set it, costs its item plus what its block entity holds. */
    private static final class GeneralHandler implements IPlacementHandler {
        @Override
        public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState) {
            return true;
        }

        @Override
        public ActionProcessingResult handle(final Level world, final BlockPos pos, final BlockState blockState,
                                             @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            return handleBlockPlacement(world, pos, blockState, ctx.getRotationMirror(), tileEntityData)
                ? ActionProcessingResult.SUCCESS : ActionProcessingResult.DENY;
        }

        @Override
        public List<ItemStack> getRequiredItems(final Level world, final BlockPos pos, final BlockState blockState,
                                                @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            final List<ItemStack> items = new ArrayList<>();
            items.add(BlockUtils.getItemStackFromBlockState(blockState));
            items.addAll(getItemsFromTileEntity(tileEntityData, blockState, world));
            items.removeIf(ItemStack::isEmpty);
            return items;
        }
    }

    /** Air: clears the spot, costs nothing. */
    private static final class AirHandler implements IPlacementHandler {
        @Override
        public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState) {
            return blockState.isAir();
        }

        @Override
        public ActionProcessingResult handle(final Level world, final BlockPos pos, final BlockState blockState,
                                             @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            world.removeBlock(pos, false);
            return ActionProcessingResult.SUCCESS;
        }

        @Override
        public List<ItemStack> getRequiredItems(final Level world, final BlockPos pos, final BlockState blockState,
                                                @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            return new ArrayList<>();
        }

        @Override
        public boolean doesWorldStateMatchBlueprintState(final BlockState worldState, final BlockState blueprintState,
                                                         @Nullable final Tuple<BlockEntity, CompoundTag> data,
                                                         @NotNull final IPlacementContext ctx) {
            return worldState.isAir();
        }
    }

    /** The substitution and fluid substitution markers: the world block stays, whatever it is. */
    private static final class SubstitutionHandler implements IPlacementHandler {
        @Override
        public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState) {
            return blockState.getBlock() == ModBlocks.blockSubstitution.get()
                || blockState.getBlock() == ModBlocks.blockFluidSubstitution.get();
        }

        @Override
        public ActionProcessingResult handle(final Level world, final BlockPos pos, final BlockState blockState,
                                             @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            return ActionProcessingResult.SUCCESS;
        }

        @Override
        public List<ItemStack> getRequiredItems(final Level world, final BlockPos pos, final BlockState blockState,
                                                @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            return new ArrayList<>();
        }

        @Override
        public boolean doesWorldStateMatchBlueprintState(final BlockState worldState, final BlockState blueprintState,
                                                         @Nullable final Tuple<BlockEntity, CompoundTag> data,
                                                         @NotNull final IPlacementContext ctx) {
            return true;
        }
    }

    /** The solid substitution marker: a good world block stays, anything else gets the context's fill block. */
    private static final class SolidSubstitutionHandler implements IPlacementHandler {
        @Override
        public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState) {
            return blockState.getBlock() == ModBlocks.blockSolidSubstitution.get();
        }

        private static boolean needsFill(final BlockState worldState, final IPlacementContext ctx) {
            return worldState.isAir() || ctx.replaceWithSolidBlock(worldState);
        }

        @Override
        public ActionProcessingResult handle(final Level world, final BlockPos pos, final BlockState blockState,
                                             @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            if (needsFill(world.getBlockState(pos), ctx)) {
                world.setBlock(pos, ctx.getSolidBlockForPos(pos, p -> null), Block.UPDATE_ALL);
            }
            return ActionProcessingResult.SUCCESS;
        }

        @Override
        public List<ItemStack> getRequiredItems(final Level world, final BlockPos pos, final BlockState blockState,
                                                @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext ctx) {
            final List<ItemStack> items = new ArrayList<>();
            if (needsFill(world.getBlockState(pos), ctx)) {
                items.add(BlockUtils.getItemStackFromBlockState(ctx.getSolidBlockForPos(pos, p -> null)));
                items.removeIf(ItemStack::isEmpty);
            }
            return items;
        }

        @Override
        public boolean doesWorldStateMatchBlueprintState(final BlockState worldState, final BlockState blueprintState,
                                                         @Nullable final Tuple<BlockEntity, CompoundTag> data,
                                                         @NotNull final IPlacementContext ctx) {
            return !needsFill(worldState, ctx);
        }
    }
}
