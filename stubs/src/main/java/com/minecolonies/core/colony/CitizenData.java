package com.minecolonies.core.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICitizenSkillHandler;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.IInteractionResponseHandler;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.core.colony.jobs.AbstractJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

// Stand-in for MineColonies's CitizenData: a citizen's lasting data, a plain state holder.
public class CitizenData implements ICitizenData {
    private final int id;
    private final IColony colony;
    private String name;
    private AbstractEntityCitizen entity;
    private AbstractJob<?, ?> job;
    private IBuilding workBuilding;
    private IBuilding homeBuilding;
    private boolean asleep;
    private final InventoryCitizen inventory = new InventoryCitizen();
    private final ICitizenSkillHandler skills = new ICitizenSkillHandler();
    private final List<IInteractionResponseHandler> interactions = new ArrayList<>();
    private boolean dirty;

    public CitizenData(int id, IColony colony) {
        this.id = id;
        this.colony = colony;
        // Each new citizen here is named "Citizen " plus its id, so the first one created is
        // "Citizen 1". MineColonies gives its citizens generated names instead.
        this.name = "Citizen " + id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        markDirty();
    }

    @Override
    public IColony getColony() {
        return colony;
    }

    @Override
    public Optional<AbstractEntityCitizen> getEntity() {
        return Optional.ofNullable(entity);
    }

    @Override
    public void setEntity(AbstractEntityCitizen entity) {
        this.entity = entity;
    }

    @Override
    public AbstractJob<?, ?> getJob() {
        return job;
    }

    @Override
    public void setJob(AbstractJob<?, ?> job) {
        this.job = job;
        markDirty();
    }

    @Override
    public IBuilding getWorkBuilding() {
        return workBuilding;
    }

    @Override
    public void setWorkBuilding(IBuilding building) {
        this.workBuilding = building;
        markDirty();
    }

    @Override
    public IBuilding getHomeBuilding() {
        return homeBuilding;
    }

    @Override
    public void setHomeBuilding(IBuilding building) {
        this.homeBuilding = building;
        markDirty();
    }

    @Override
    public boolean isAsleep() {
        return asleep;
    }

    @Override
    public void setAsleep(boolean asleep) {
        this.asleep = asleep;
    }

    @Override
    public InventoryCitizen getInventory() {
        return inventory;
    }

    @Override
    public ICitizenSkillHandler getCitizenSkillHandler() {
        return skills;
    }

    @Override
    public void triggerInteraction(IInteractionResponseHandler interaction) {
        String inquiry = interaction.getInquiry().getString();
        for (IInteractionResponseHandler open : interactions) {
            if (open.getInquiry().getString().equals(inquiry)) {
                return;
            }
        }
        interactions.add(interaction);
        markDirty();
    }

    @Override
    public List<IInteractionResponseHandler> getInteractions() {
        return List.copyOf(interactions);
    }

    @Override
    public void tick() {
        if (interactions.removeIf(i -> !i.isValid(this))) {
            markDirty();
        }
    }

    @Override
    public void markDirty() {
        dirty = true;
        colony.markDirty();
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public String toString() {
        return "CitizenData{" + id + " '" + name + "'}";
    }
}
