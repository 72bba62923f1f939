package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

// Stand-in for MineColonies's IStateSupplier: computes the next AI state.
@FunctionalInterface
public interface IStateSupplier {
    IAIState get();
}
