package com.minecolonies.core.entity.other.cavalry;

// Stand-in for MineColonies's CavalryHorseEntity: only what the mod calls.
public class CavalryHorseEntity {
}
