package com.minecolonies.core.entity.ai.workers.production;

import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingNetherWorker;
import com.minecolonies.core.colony.jobs.JobNetherWorker;
import com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting;


// Stand-in for MineColonies's EntityAIWorkNether: the nether miner; leaves for the nether for a while
// (its AI pauses for the trip) and comes back.
public class EntityAIWorkNether extends AbstractEntityAICrafting<JobNetherWorker, BuildingNetherWorker> {
    /** Ticks a trip takes. */
    private static final int TRIP_TICKS = 1200;

    public EntityAIWorkNether(final JobNetherWorker job) {
        super(job);
        registerTargets(
            new AITarget(AIWorkerState.IDLE, () -> AIWorkerState.START_WORKING, 1),
            new AITarget(AIWorkerState.START_WORKING, this::decide, 20),
            new AITarget(AIWorkerState.PREPARE, this::leaveForNether, 20),
            new AITarget(AIWorkerState.WALKING_TO_WORK, this::returnFromNether, 20));
    }

    @Override
    public Class<BuildingNetherWorker> getExpectedBuildingClass() {
        return BuildingNetherWorker.class;
    }

    protected IAIState decide() {
        if (building == null) {
            return AIWorkerState.START_WORKING;
        }
        if (job.isInNether()) {
            return AIWorkerState.WALKING_TO_WORK;
        }
        checkAndRequestArmor();
        return walkToBuilding() ? AIWorkerState.PREPARE : AIWorkerState.START_WORKING;
    }

    /** Asks for armour the worker lacks (armour is not modelled by the stand-in, so nothing is asked). */
    protected void checkAndRequestArmor() {
    }

    /** Steps through the portal: the worker is away until its trip is over. */
    protected IAIState leaveForNether() {
        if (!walkToBuilding()) {
            return AIWorkerState.PREPARE;
        }
        job.setInNether(false);
        job.setInNether(true);
        setDelay(TRIP_TICKS);
        return AIWorkerState.WALKING_TO_WORK;
    }

    /** Comes back from the nether. */
    protected IAIState returnFromNether() {
        job.setInNether(false);
        incrementActionsDoneAndDecSaturation();
        return AIWorkerState.INVENTORY_FULL;
    }
}
