package com.minecolonies.api.entity.ai.statemachine.states;

// Stand-in for MineColonies's IAIState: only what the mod calls.
public interface IAIState {
}
