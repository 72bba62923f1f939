package com.minecolonies.api.entity.citizen;

// Stand-in for MineColonies's AbstractCivilianEntity: only what the mod calls.
public class AbstractCivilianEntity {
}
