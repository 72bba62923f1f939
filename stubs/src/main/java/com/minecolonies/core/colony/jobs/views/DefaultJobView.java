/*
 * Keeps the given colony view and citizen; the entry is null until setEntry.
 */
package com.minecolonies.core.colony.jobs.views;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.jobs.IJobView;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

// Stand-in for MineColonies's DefaultJobView: a job view with no data of its own.
public class DefaultJobView implements IJobView {
    private final IColonyView colony;
    private final ICitizenData citizen;
    private JobEntry entry;

    public DefaultJobView(final IColonyView colony, final ICitizenData citizen) {
        this.colony = colony;
        this.citizen = citizen;
    }

    public IColonyView getColonyView() {
        return colony;
    }

    public ICitizenData getCitizen() {
        return citizen;
    }

    @Override
    public JobEntry getEntry() {
        return entry;
    }

    @Override
    public void setEntry(final JobEntry entry) {
        this.entry = entry;
    }
}
