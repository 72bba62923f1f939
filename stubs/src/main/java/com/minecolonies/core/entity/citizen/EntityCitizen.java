package com.minecolonies.core.entity.citizen;

// Stand-in for MineColonies's EntityCitizen: only what the mod calls.
public class EntityCitizen {
}
