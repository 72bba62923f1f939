package com.minecolonies.api.entity.ai.statemachine.states;

// Stand-in for MineColonies's CitizenAIState: only what the mod calls.
public class CitizenAIState {
}
