package com.minecolonies.core.entity.ai.workers.crafting;

import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

// Stand-in for MineColonies's AbstractEntityAICrafting: the base of workers that also craft.
public abstract class AbstractEntityAICrafting<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractEntityAIInteract<J, B> {
    protected AbstractEntityAICrafting(final J job) {
        super(job);
    }
}
