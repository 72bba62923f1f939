package com.minecolonies.core.entity.ai.workers.builder;

import com.minecolonies.api.colony.workorders.IWorkOrder;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructureWithWorkOrder;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's EntityAIStructureBuilder: the builder. With a work order it fetches the
// materials, walks to the site and finishes the order (placing the structure itself is Structurize's
// work and not done here); without one it idles.
public class EntityAIStructureBuilder extends AbstractEntityAIStructureWithWorkOrder<JobBuilder, BuildingBuilder> {
    /** The builder's current path. */
    PathResult gotoPath;

    public EntityAIStructureBuilder(final JobBuilder job) {
        super(job);
        registerTargets(
            new AITarget(AIWorkerState.IDLE, this::idle, 20),
            new AITarget(AIWorkerState.START_WORKING, this::startWorkingAtOwnBuilding, 20),
            new AITarget(AIWorkerState.START_BUILDING, this::buildStep, 5));
    }

    @Override
    public Class<BuildingBuilder> getExpectedBuildingClass() {
        return BuildingBuilder.class;
    }

    private IAIState idle() {
        return building != null && building.hasWorkOrder() || !canGoIdle() ? AIWorkerState.START_WORKING : AIWorkerState.IDLE;
    }

    /** Whether a builder without work may go idle. */
    protected boolean canGoIdle() {
        return building == null || !building.hasWorkOrder();
    }

    protected IAIState startWorkingAtOwnBuilding() {
        if (building == null || !building.hasWorkOrder()) {
            return AIWorkerState.IDLE;
        }
        return walkToBuilding() ? AIWorkerState.PICK_UP : AIWorkerState.START_WORKING;
    }

    @Override
    public IAIState pickUpMaterial() {
        return super.pickUpMaterial();
    }

    /** Walks to the site; there, the order is done. */
    private IAIState buildStep() {
        final IWorkOrder order = getWorkOrder();
        if (order == null) {
            return AIWorkerState.IDLE;
        }
        if (building.getProgress() == null) {
            building.setProgressPos(order.getLocation(), BuildingProgressStage.BUILD_SOLID);
        }
        if (!walkToConstructionSite(order.getLocation())) {
            return AIWorkerState.START_BUILDING;
        }
        order.onCompleted(building.getColony());
        building.setWorkOrder(null);
        incrementActionsDoneAndDecSaturation();
        return AIWorkerState.INVENTORY_FULL;
    }

    @Override
    protected boolean walkToConstructionSite(final BlockPos currentBlock) {
        return super.walkToConstructionSite(currentBlock);
    }
}
