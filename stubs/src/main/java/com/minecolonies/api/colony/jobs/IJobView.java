package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.jobs.registry.JobEntry;

// Stand-in for MineColonies's IJobView: the client copy of a job.
public interface IJobView {
    JobEntry getEntry();

    void setEntry(JobEntry entry);
}
