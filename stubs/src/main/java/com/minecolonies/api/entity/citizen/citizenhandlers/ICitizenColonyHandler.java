package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.IColony;

// Stand-in for MineColonies's ICitizenColonyHandler: the citizen entity's link to its colony.
public class ICitizenColonyHandler {
    private IColony colony;

    public IColony getColony() {
        return colony;
    }

    public IColony getColonyOrRegister() {
        return colony;
    }

    /** Host-side: links the citizen to its colony. */
    public void setColony(final IColony colony) {
        this.colony = colony;
    }
}
