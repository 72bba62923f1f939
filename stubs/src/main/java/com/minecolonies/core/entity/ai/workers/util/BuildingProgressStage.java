package com.minecolonies.core.entity.ai.workers.util;

// Stand-in for MineColonies's BuildingProgressStage: the phases of a structure build, in order.
public enum BuildingProgressStage {
    CLEAR, BUILD_FRAME, BUILD_SOLID, WEAK_SOLID, CLEAR_WATER, CLEAR_NON_SOLIDS, DECORATE, SPAWN, REMOVE, REMOVE_WATER
}
