package com.minecolonies.api.entity.ai.workers.util;

// Stand-in for MineColonies's IBuilderUndestroyable: marks blocks builders must not break.
public interface IBuilderUndestroyable {
}
