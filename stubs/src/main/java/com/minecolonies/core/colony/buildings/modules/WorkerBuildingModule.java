package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's WorkerBuildingModule: the job slots of a building and who fills them.
public class WorkerBuildingModule extends AbstractBuildingModule {
    private final JobEntry jobEntry;
    private final Skill primary;
    private final Skill secondary;
    private final boolean canWorkingDuringRain;
    private final Function<IBuilding, Integer> sizeLimit;
    private final List<ICitizenData> assigned = new ArrayList<>();

    public WorkerBuildingModule(final JobEntry jobEntry, final Skill primary, final Skill secondary,
                                final boolean canWorkingDuringRain, final Function<IBuilding, Integer> sizeLimit) {
        this.jobEntry = jobEntry;
        this.primary = primary;
        this.secondary = secondary;
        this.canWorkingDuringRain = canWorkingDuringRain;
        this.sizeLimit = sizeLimit;
    }

    public JobEntry getJobEntry() {
        return jobEntry;
    }

    public Skill getPrimarySkill() {
        return primary;
    }

    public Skill getSecondarySkill() {
        return secondary;
    }

    public boolean canWorkDuringTheRain() {
        return canWorkingDuringRain;
    }

    public int getModuleMax() {
        return building == null ? 1 : sizeLimit.apply(building);
    }

    public List<ICitizenData> getAssignedCitizen() {
        return assigned;
    }

    public ICitizenData getFirstCitizen() {
        return assigned.isEmpty() ? null : assigned.get(0);
    }

    public boolean isFull() {
        return assigned.size() >= getModuleMax();
    }

    /** Host-side: gives a citizen this job slot (and assigns it to the building). */
    public boolean assignCitizen(final ICitizenData citizen) {
        if (assigned.contains(citizen) || isFull()) {
            return false;
        }
        assigned.add(citizen);
        if (building instanceof AbstractBuilding b) {
            b.assignCitizen(citizen);
        }
        markDirty();
        return true;
    }

    public void removeCitizen(final ICitizenData citizen) {
        if (assigned.remove(citizen)) {
            if (building instanceof AbstractBuilding b) {
                b.removeCitizen(citizen);
            }
            markDirty();
        }
    }

    /** Sends the assigned citizen ids, read by WorkerBuildingModuleView#deserialize. */
    @Override
    public void serializeToView(final RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(assigned.size());
        for (final ICitizenData citizen : assigned) {
            buf.writeVarInt(citizen.getId());
        }
    }
}
