package com.minecolonies.core.entity.ai.workers.production;

import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingLumberjack;
import com.minecolonies.core.colony.jobs.JobLumberjack;
import com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;

// Stand-in for MineColonies's EntityAIWorkLumberjack: the forester; finds a log near the hut and chops it.
public class EntityAIWorkLumberjack extends AbstractEntityAICrafting<JobLumberjack, BuildingLumberjack> {
    private static final int SEARCH_RANGE = 16;
    private BlockPos tree;

    public EntityAIWorkLumberjack(final JobLumberjack job) {
        super(job);
        registerTargets(
            new AITarget(AIWorkerState.IDLE, () -> AIWorkerState.START_WORKING, 1),
            new AITarget(AIWorkerState.START_WORKING, this::prepareForWoodcutting, 20),
            new AITarget(AIWorkerState.MINE_BLOCK, this::chopTree, 10));
    }

    @Override
    public Class<BuildingLumberjack> getExpectedBuildingClass() {
        return BuildingLumberjack.class;
    }

    /** Looks for a log around the hut. */
    protected IAIState prepareForWoodcutting() {
        if (building == null) {
            return AIWorkerState.START_WORKING;
        }
        tree = null;
        final BlockPos hut = building.getPosition();
        for (final BlockPos pos : BlockPos.betweenClosed(hut.offset(-SEARCH_RANGE, -4, -SEARCH_RANGE), hut.offset(SEARCH_RANGE, 16, SEARCH_RANGE))) {
            if (world.getBlockState(pos).is(BlockTags.LOGS)) {
                tree = pos.immutable();
                return AIWorkerState.MINE_BLOCK;
            }
        }
        return AIWorkerState.START_WORKING;
    }

    private IAIState chopTree() {
        if (tree == null) {
            return AIWorkerState.START_WORKING;
        }
        tryUnstuck();
        if (!mineBlock(tree)) {
            return AIWorkerState.MINE_BLOCK;
        }
        final BlockPos above = tree.above();
        // This stub only follows logs straight up from the first log found and never replants,
        // unlike the MineColonies forester, which cuts the whole tree and can replant saplings.
        tree = world.getBlockState(above).is(BlockTags.LOGS) ? above : null;
        return tree == null ? AIWorkerState.INVENTORY_FULL : AIWorkerState.MINE_BLOCK;
    }

    /** Called while walking to a tree; frees a stuck worker. */
    protected void tryUnstuck() {
    }
}
