package com.minecolonies.api.entity.ai.statemachine;

// Stand-in for MineColonies's AITarget: only what the mod calls.
public class AITarget {
}
