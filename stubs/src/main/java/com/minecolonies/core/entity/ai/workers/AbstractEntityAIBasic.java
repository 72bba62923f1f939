package com.minecolonies.core.entity.ai.workers;

// Stand-in for MineColonies's AbstractEntityAIBasic: only what the mod calls.
public class AbstractEntityAIBasic<T, U> {
}
