package com.minecolonies.api.entity.ai.statemachine.states;

// Stand-in for MineColonies's AIWorkerState: only what the mod calls.
public class AIWorkerState {
}
