package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

// Stand-in for MineColonies's TickRateStateMachine: runs the targets registered for the current state at their tick rates.
public class TickRateStateMachine {
    private final Map<IAIState, List<AITarget>> targets = new HashMap<>();
    private final List<AITarget> anyState = new ArrayList<>();
    private final Consumer<RuntimeException> exceptionHandler;
    private IAIState state;
    private int currentDelay;

    public TickRateStateMachine(final IAIState initialState, final Consumer<RuntimeException> exceptionHandler) {
        this.state = initialState;
        this.exceptionHandler = exceptionHandler;
    }

    public void addTransition(final AITarget target) {
        if (target.getState() == null) {
            anyState.add(target);
        } else {
            targets.computeIfAbsent(target.getState(), s -> new ArrayList<>()).add(target);
        }
    }

    public IAIState getState() {
        return state;
    }

    public void setState(final IAIState state) {
        this.state = state;
    }

    public int getCurrentDelay() {
        return currentDelay;
    }

    public void setCurrentDelay(final int delay) {
        this.currentDelay = Math.max(0, delay);
    }

    /**
     * This only clears the delay and keeps the current state, unlike MineColonies, where reset
     * returns the machine to its initial state.
     */
    public void reset() {
        currentDelay = 0;
    }

    /** One game tick: waits out the delay, then runs the first due target whose condition holds. */
    public void tick() {
        if (currentDelay > 0) {
            currentDelay--;
            return;
        }
        for (final AITarget target : anyState) {
            if (run(target)) {
                return;
            }
        }
        final List<AITarget> forState = targets.get(state);
        if (forState == null) {
            return;
        }
        for (final AITarget target : new ArrayList<>(forState)) {
            if (run(target)) {
                return;
            }
        }
    }

    private boolean run(final AITarget target) {
        if (!target.tickDue()) {
            return false;
        }
        try {
            if (!target.checkCondition()) {
                return false;
            }
            final IAIState next = target.apply();
            if (next != null) {
                state = next;
                return true;
            }
        } catch (final RuntimeException e) {
            exceptionHandler.accept(e);
        }
        return false;
    }
}
