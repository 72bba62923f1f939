/*
 * Builds a new lumberjack AI on each call.
 */
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.entity.ai.workers.production.EntityAIWorkLumberjack;

// Stand-in for MineColonies's JobLumberjack: the forester's job.
public class JobLumberjack extends AbstractJob<EntityAIWorkLumberjack, JobLumberjack> {
    public JobLumberjack(final ICitizenData entity) {
        super(entity);
    }

    @Override
    public EntityAIWorkLumberjack generateAI() {
        return new EntityAIWorkLumberjack(this);
    }
}
