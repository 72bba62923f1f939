package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.entity.ai.workers.production.EntityAIWorkNether;

// Stand-in for MineColonies's JobNetherWorker: the nether miner's job; knows whether the worker is away in the nether.
public class JobNetherWorker extends AbstractJob<EntityAIWorkNether, JobNetherWorker> {
    private boolean inNether;

    public JobNetherWorker(final ICitizenData entity) {
        super(entity);
    }

    @Override
    public EntityAIWorkNether generateAI() {
        return new EntityAIWorkNether(this);
    }

    public boolean isInNether() {
        return inNether;
    }

    public void setInNether(final boolean inNether) {
        this.inNether = inNether;
    }
}
