package com.minecolonies.api.entity.ai.statemachine.states;

// Stand-in for MineColonies's IAIState: a state of a worker AI's state machine.
public interface IAIState {
    /** Whether the worker may stop to eat while in this state. */
    boolean isOkayToEat();
}
