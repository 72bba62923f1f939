/*
 * Adds one co-op helping state to the builder AI's states, and eating is allowed while in it.
 */
package com.albevo.coop;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

/**
 * AI states of a builder helping at another builder's site.
 */
public enum CoopAIState implements IAIState {
    /**
     * Helping at a co-op site.
     */
    COOP_HELP;

    @Override
    public boolean isOkayToEat() {
        return true;
    }
}
