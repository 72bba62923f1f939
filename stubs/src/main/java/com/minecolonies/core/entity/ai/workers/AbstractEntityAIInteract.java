package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemHandlerHelper;

// Stand-in for MineColonies's AbstractEntityAIInteract: a worker AI that mines blocks.
public abstract class AbstractEntityAIInteract<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractEntityAIBasic<J, B> {
    protected AbstractEntityAIInteract(final J job) {
        super(job);
    }

    /**
     * Mines a block: walks to it, breaks it and puts the block's item into the worker's inventory.
     * True once the block is gone.
     */
    protected boolean mineBlock(final BlockPos pos) {
        final BlockState state = world.getBlockState(pos);
        if (state.isAir()) {
            return true;
        }
        if (!walkToSafePos(pos)) {
            return false;
        }
        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        final ItemStack drop = new ItemStack(state.getBlock().asItem());
        if (!drop.isEmpty() && worker.getInventoryCitizen() != null) {
            ItemHandlerHelper.insertItemStacked(worker.getInventoryCitizen(), drop, false);
        }
        incrementActionsDone();
        return true;
    }
}
