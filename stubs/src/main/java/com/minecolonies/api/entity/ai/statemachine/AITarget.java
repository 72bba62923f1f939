package com.minecolonies.api.entity.ai.statemachine;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;

import java.util.function.BooleanSupplier;

// Stand-in for MineColonies's AITarget: a transition run while the machine is in a state (or always, when state is null).
public class AITarget {
    private final IAIState state;
    private final BooleanSupplier condition;
    private final IStateSupplier action;
    private final int tickRate;
    private int ticksLeft;

    public AITarget(final IAIState state, final IStateSupplier action, final int tickRate) {
        this(state, () -> true, action, tickRate);
    }

    public AITarget(final IAIState state, final BooleanSupplier condition, final IStateSupplier action, final int tickRate) {
        this.state = state;
        this.condition = condition;
        this.action = action;
        this.tickRate = Math.max(1, tickRate);
    }

    public IAIState getState() {
        return state;
    }

    public int getTickRate() {
        return tickRate;
    }

    public boolean checkCondition() {
        return condition.getAsBoolean();
    }

    public IAIState apply() {
        return action.get();
    }

    /** Counts down this target's tick rate; true when it is due this tick. */
    public boolean tickDue() {
        if (--ticksLeft > 0) {
            return false;
        }
        ticksLeft = tickRate;
        return true;
    }
}
