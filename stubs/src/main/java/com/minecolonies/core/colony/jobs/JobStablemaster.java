/*
 * Gives a new stable master AI per call.
 */
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.entity.ai.workers.production.herders.EntityAIWorkStablemaster;

// Stand-in for MineColonies's JobStablemaster: the stable master's job.
public class JobStablemaster extends AbstractJob<EntityAIWorkStablemaster, JobStablemaster> {
    public JobStablemaster(final ICitizenData entity) {
        super(entity);
    }

    @Override
    public EntityAIWorkStablemaster generateAI() {
        return new EntityAIWorkStablemaster(this);
    }
}
