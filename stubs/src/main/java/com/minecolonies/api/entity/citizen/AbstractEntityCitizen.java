package com.minecolonies.api.entity.citizen;

// Stand-in for MineColonies's AbstractEntityCitizen: only what the mod calls.
public class AbstractEntityCitizen {
}
