package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

// Stand-in for MineColonies's IJob: a citizen's job, which owns the worker AI.
public interface IJob<AI> {
    ICitizenData getCitizen();

    IColony getColony();

    JobEntry getJobRegistryEntry();

    /** The worker AI, created on first use once the citizen has an entity. */
    AI getWorkerAI();

    void onLevelUp();
}
