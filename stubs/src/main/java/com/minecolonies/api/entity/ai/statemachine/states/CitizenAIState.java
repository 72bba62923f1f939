package com.minecolonies.api.entity.ai.statemachine.states;

// Stand-in for MineColonies's CitizenAIState: what a citizen as a whole is doing.
public enum CitizenAIState implements IAIState {
    IDLE, WORK, WORKING, SLEEP, EATING, FLEE, SICK, MOURN;

    @Override
    public boolean isOkayToEat() {
        return this != SLEEP && this != FLEE;
    }
}
