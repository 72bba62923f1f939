package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;

// Stand-in for MineColonies's AbstractJobGuard: the base of guard jobs.
public abstract class AbstractJobGuard<AI, J extends AbstractJobGuard<AI, J>> extends AbstractJob<AI, J> {
    protected AbstractJobGuard(final ICitizenData entity) {
        super(entity);
    }
}
