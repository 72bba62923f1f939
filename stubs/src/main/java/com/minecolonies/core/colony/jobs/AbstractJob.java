package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

// Stand-in for MineColonies's AbstractJob: a citizen's job; makes its worker AI once the citizen has an entity.
public abstract class AbstractJob<AI, J extends AbstractJob<AI, J>> implements IJob<AI> {
    private final ICitizenData citizen;
    private JobEntry registryEntry;
    private AI workerAI;
    private int actionsDone;

    protected AbstractJob(final ICitizenData entity) {
        this.citizen = entity;
    }

    @Override
    public ICitizenData getCitizen() {
        return citizen;
    }

    @Override
    public IColony getColony() {
        return citizen == null ? null : citizen.getColony();
    }

    @Override
    public JobEntry getJobRegistryEntry() {
        return registryEntry;
    }

    /** Set by JobEntry#produceJob. */
    public void setRegistryEntry(final JobEntry registryEntry) {
        this.registryEntry = registryEntry;
    }

    /** Makes this job's AI. */
    public abstract AI generateAI();

    @Override
    public AI getWorkerAI() {
        if (workerAI == null && citizen != null && citizen.getEntity().isPresent()) {
            workerAI = generateAI();
        }
        return workerAI;
    }

    /** Drops the AI (e.g. when the entity is gone); the next getWorkerAI makes a new one. */
    public void resetAI() {
        workerAI = null;
    }

    @Override
    public void onLevelUp() {
    }

    public int getActionsDone() {
        return actionsDone;
    }

    public void incrementActionsDone() {
        actionsDone++;
    }

    public void incrementActionsDone(final int amount) {
        actionsDone += amount;
    }

    public void clearActionsDone() {
        actionsDone = 0;
    }
}
