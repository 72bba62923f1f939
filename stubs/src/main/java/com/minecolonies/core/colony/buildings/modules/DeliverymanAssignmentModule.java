package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;

import java.util.function.Function;

// Stand-in for MineColonies's DeliverymanAssignmentModule: the courier job slots of a building.
public class DeliverymanAssignmentModule extends WorkerBuildingModule {
    public DeliverymanAssignmentModule(final JobEntry jobEntry, final Skill primary, final Skill secondary,
                                       final boolean canWorkingDuringRain, final Function<IBuilding, Integer> sizeLimit) {
        super(jobEntry, primary, secondary, canWorkingDuringRain, sizeLimit);
    }
}
