package com.minecolonies.core.entity.ai.workers.util;

// Stand-in for MineColonies's BuildingProgressStage: only what the mod calls.
public class BuildingProgressStage {
}
