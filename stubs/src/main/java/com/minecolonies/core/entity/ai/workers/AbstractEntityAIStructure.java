package com.minecolonies.core.entity.ai.workers;

// Stand-in for MineColonies's AbstractEntityAIStructure: only what the mod calls.
public class AbstractEntityAIStructure {
}
