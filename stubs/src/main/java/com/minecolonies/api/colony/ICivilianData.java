package com.minecolonies.api.colony;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.Optional;

// Stand-in for MineColonies's ICivilianData: data of a colony's civilian (citizen or visitor).
public interface ICivilianData {
    int getId();

    String getName();

    IColony getColony();

    Optional<AbstractEntityCitizen> getEntity();

    void markDirty();
}
