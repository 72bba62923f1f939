package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.entity.ai.workers.builder.EntityAIStructureBuilder;

// Stand-in for MineColonies's JobBuilder: the builder's job.
public class JobBuilder extends AbstractJob<EntityAIStructureBuilder, JobBuilder> {
    public JobBuilder(final ICitizenData entity) {
        super(entity);
    }

    @Override
    public EntityAIStructureBuilder generateAI() {
        return new EntityAIStructureBuilder(this);
    }
}
