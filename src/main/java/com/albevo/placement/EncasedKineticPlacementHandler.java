/*
 * Narrows the kinetic placement handler to encased shafts and cogwheels, and changes only what a
 * builder must supply: one bare kinetic block and one casing block. Placement itself, with the
 * network keys stripped, is inherited unchanged. ManualBlocks uses isEncasedKinetic so that these
 * blocks are left to this handler.
 */
package com.albevo.placement;

import com.ldtteam.structurize.placement.IPlacementContext;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Places encased shafts and encased cogwheels in one piece.
 *
 * <p>Placement is inherited from {@link KineticDataPlacementHandler}; the required items are
 * the bare shaft or cogwheel plus its casing block.
 */
public class EncasedKineticPlacementHandler extends KineticDataPlacementHandler {

    /** True for an encased shaft or cogwheel. */
    public static boolean isEncasedKinetic(final BlockState state) {
        return state.getBlock() instanceof EncasedShaftBlock || state.getBlock() instanceof EncasedCogwheelBlock;
    }

    /** The bare block inside the casing: a shaft, cogwheel or large cogwheel. */
    public static Block baseOf(final BlockState state) {
        // Every state that is not an encased cogwheel maps to a shaft, so call this only for
        // states that isEncasedKinetic accepts.
        if (state.getBlock() instanceof EncasedCogwheelBlock) {
            return ICogWheel.isLargeCog(state)
                ? AllBlocks.LARGE_COGWHEEL.get()
                : AllBlocks.COGWHEEL.get();
        }
        return AllBlocks.SHAFT.get();
    }

    /** The casing block of an encased shaft or cogwheel. */
    public static Block casingOf(final BlockState state) {
        if (state.getBlock() instanceof EncasedCogwheelBlock cog) {
            return cog.getCasing();
        }
        // The cast throws for any block that is neither encased type; the same precondition as
        // baseOf applies.
        return ((EncasedShaftBlock) state.getBlock()).getCasing();
    }

    @Override
    public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState) {
        return isEncasedKinetic(blockState);
    }

    @Override
    public List<ItemStack> getRequiredItems(
        final Level world,
        final BlockPos pos,
        final BlockState blockState,
        @Nullable final CompoundTag tileEntityData,
        @NotNull final IPlacementContext placementContext) {
        // Always exactly two stacks of one item each. Unlike the parent, no items from tile data
        // are added.
        return List.of(new ItemStack(baseOf(blockState)), new ItemStack(casingOf(blockState)));
    }
}
