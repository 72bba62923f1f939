package com.ldtteam.structurize.placement.handlers.placement;

// Stand-in for Structurize's IPlacementHandler: places one kind of blueprint block and says what it costs.

import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.placement.structure.IStructureHandler;
import com.ldtteam.structurize.util.BlockInfo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IPlacementHandler {
    enum ActionProcessingResult {
        PASS,
        DENY,
        SUCCESS
    }

    boolean canHandle(Level world, BlockPos pos, BlockState blockState);

    ActionProcessingResult handle(Level world, BlockPos pos, BlockState blockState, @Nullable CompoundTag tileEntityData,
                                  @NotNull IPlacementContext placementContext);

    List<ItemStack> getRequiredItems(Level world, BlockPos pos, BlockState blockState, @Nullable CompoundTag tileEntityData,
                                     @NotNull IPlacementContext placementContext);

    /** By default a world block matches only the very same state. */
    default boolean doesWorldStateMatchBlueprintState(BlockState worldState, BlockState blueprintState,
                                                      @Nullable Tuple<BlockEntity, CompoundTag> blockEntityData,
                                                      @NotNull IPlacementContext placementContext) {
        return worldState.equals(blueprintState);
    }

    /**
     * Whether the world at {@code worldPos} already holds the blueprint cell: the structure handler's own
     * equality first, then the match rule of the handler that places that blueprint block.
     */
    static boolean doesWorldStateMatchBlueprintState(final BlockInfo info, final BlockPos worldPos,
                                                     final IStructureHandler handler) {
        final BlockState blueprintState = info.getState();
        if (blueprintState == null) {
            return true;
        }
        final Level world = handler.getWorld();
        final BlockState worldState = world.getBlockState(worldPos);
        if (handler.shouldBlocksBeConsideredEqual(worldState, blueprintState)) {
            return true;
        }
        final BlockEntity be = world.getBlockEntity(worldPos);
        final Tuple<BlockEntity, CompoundTag> data =
            be == null && info.getTileEntityData() == null ? null : new Tuple<>(be, info.getTileEntityData());
        return PlacementHandlers.getHandler(world, worldPos, blueprintState)
            .doesWorldStateMatchBlueprintState(worldState, blueprintState, data, handler);
    }
}
