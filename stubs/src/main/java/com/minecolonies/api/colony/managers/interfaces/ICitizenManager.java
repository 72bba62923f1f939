package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICivilianData;
import org.jetbrains.annotations.Nullable;

import java.util.List;

// Stand-in for MineColonies's ICitizenManager: a colony's citizens by id.
public interface ICitizenManager {
    List<ICitizenData> getCitizens();

    @Nullable
    ICivilianData getCivilian(int id);

    @Nullable
    ICitizenData getCivilianData(int id);

    /** Host-side: makes and adds a new citizen with the next free id. */
    ICitizenData createAndRegisterCivilianData();

    /** Host-side: removes the citizen with that id. */
    void removeCivilian(int id);
}
