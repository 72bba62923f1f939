/*
 * Adds two stablemaster states to the colony AI state machine, and the worker may eat during
 * either of them.
 */
package com.albevo.stable;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

/**
 * Extra stablemaster AI states: readying a riding horse and delivering a pack animal.
 */
public enum StableAIState implements IAIState
{
    READY_RIDING_HORSE,
    DELIVER_PACK_ANIMAL;

    @Override
    public boolean isOkayToEat()
    {
        return true;
    }
}
