package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.ai.statemachine.states.CitizenAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickRateStateMachine;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenColonyHandler;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenExperienceHandler;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's AbstractEntityCitizen: a citizen entity linked to its citizen data.
public abstract class AbstractEntityCitizen extends AbstractCivilianEntity {
    private ICitizenData citizenData;
    private final ICitizenColonyHandler colonyHandler = new ICitizenColonyHandler();
    private final ICitizenExperienceHandler experienceHandler = new ICitizenExperienceHandler();
    private final TickRateStateMachine citizenAI = new TickRateStateMachine(CitizenAIState.IDLE, e -> { });

    protected AbstractEntityCitizen(final EntityType<? extends PathfinderMob> type, final Level level) {
        super(type, level);
    }

    public ICitizenData getCitizenData() {
        return citizenData;
    }

    /** Host-side: links this entity to its citizen data (and that data's colony). */
    public void setCitizenData(final ICitizenData data) {
        this.citizenData = data;
        colonyHandler.setColony(data == null ? null : data.getColony());
    }

    public InventoryCitizen getInventoryCitizen() {
        return citizenData == null ? null : citizenData.getInventory();
    }

    public ICitizenColonyHandler getCitizenColonyHandler() {
        return colonyHandler;
    }

    public ICitizenExperienceHandler getCitizenExperienceHandler() {
        return experienceHandler;
    }

    /** The citizen-level state machine (work, sleep, eat...). */
    public TickRateStateMachine getCitizenAI() {
        return citizenAI;
    }

    /** Citizens walk with the colony's own navigator. */
    @Override
    protected PathNavigation createNavigation(final Level level) {
        return new MinecoloniesAdvancedPathNavigate(this, level);
    }
}
