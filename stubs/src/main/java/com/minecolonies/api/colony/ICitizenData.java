package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.IInteractionResponseHandler;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.quests.IQuestParticipant;
import com.minecolonies.core.colony.jobs.AbstractJob;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Optional;

// Stand-in for MineColonies's ICitizenData: a citizen's lasting data (job, work place, home, inventory, skills).
public interface ICitizenData extends ICivilianData, IQuestParticipant {
    @Override
    int getId();

    @Override
    String getName();

    void setName(String name);

    @Nullable
    AbstractJob<?, ?> getJob();

    void setJob(@Nullable AbstractJob<?, ?> job);

    @Nullable
    IBuilding getWorkBuilding();

    void setWorkBuilding(@Nullable IBuilding building);

    @Nullable
    IBuilding getHomeBuilding();

    void setHomeBuilding(@Nullable IBuilding building);

    boolean isAsleep();

    void setAsleep(boolean asleep);

    InventoryCitizen getInventory();

    ICitizenSkillHandler getCitizenSkillHandler();

    /** Adds the interaction unless one with the same inquiry is already open. */
    void triggerInteraction(IInteractionResponseHandler interaction);

    /** Host-side: the open interactions. */
    List<IInteractionResponseHandler> getInteractions();

    /** Host-side: links or unlinks the citizen's entity. */
    void setEntity(@Nullable AbstractEntityCitizen entity);

    @Override
    Optional<AbstractEntityCitizen> getEntity();

    /** Host-side: one colony tick (drops interactions that are no longer valid). */
    void tick();
}
