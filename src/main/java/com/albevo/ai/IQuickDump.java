/*
 * Implemented by worker AIs that can switch to a junk-dumping state; callers treat null as nothing
 * to dump.
 */
package com.albevo.ai;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

import org.jetbrains.annotations.Nullable;

/**
 * Lets a worker AI offer a state that dumps carried junk; null when there is
 * nothing to dump.
 */
public interface IQuickDump {

    @Nullable
    IAIState cc$quickDump();
}
