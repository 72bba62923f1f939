package com.minecolonies.core.entity.ai.workers;

// Stand-in for MineColonies's AbstractAISkeleton: only what the mod calls.
public class AbstractAISkeleton<T> {
}
