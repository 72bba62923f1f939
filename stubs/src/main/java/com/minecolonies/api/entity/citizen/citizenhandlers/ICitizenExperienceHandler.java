package com.minecolonies.api.entity.citizen.citizenhandlers;

// Stand-in for MineColonies's ICitizenExperienceHandler: adds up the experience a citizen earns.
public class ICitizenExperienceHandler {
    private double experience;

    public void addExperience(final double xp) {
        experience += xp;
    }

    /** Host-side: total experience added so far. */
    public double getExperience() {
        return experience;
    }
}
