package com.minecolonies.core.entity.ai.workers;

// Stand-in for MineColonies's AbstractEntityAIInteract: only what the mod calls.
public class AbstractEntityAIInteract<T, U> {
}
