package com.minecolonies.api.entity.ai.workers.util;

// Stand-in for MineColonies's IBuilderUndestroyable: only what the mod calls.
public class IBuilderUndestroyable {
}
