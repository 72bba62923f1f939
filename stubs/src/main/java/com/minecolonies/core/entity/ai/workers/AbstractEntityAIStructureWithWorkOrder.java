package com.minecolonies.core.entity.ai.workers;

// Stand-in for MineColonies's AbstractEntityAIStructureWithWorkOrder: only what the mod calls.
public class AbstractEntityAIStructureWithWorkOrder<T, U> {
}
