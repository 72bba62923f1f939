/*
 * Caches the worker and its level at construction, null when there is no citizen or entity; the
 * state machine starts at INIT and onException rethrows errors.
 */
package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickRateStateMachine;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.world.level.Level;

// Stand-in for MineColonies's AbstractAISkeleton: a worker AI as a tick-rate state machine of AITargets.
public abstract class AbstractAISkeleton<J extends IJob<?>> {
    protected final J job;
    protected final AbstractEntityCitizen worker;
    protected final Level world;
    private final TickRateStateMachine stateMachine;

    protected AbstractAISkeleton(final J job) {
        this.job = job;
        this.worker = job.getCitizen() == null ? null : job.getCitizen().getEntity().orElse(null);
        this.world = worker == null ? null : worker.level();
        this.stateMachine = new TickRateStateMachine(AIWorkerState.INIT, this::onException);
    }

    protected void onException(final RuntimeException e) {
        throw e;
    }

    public void registerTarget(final AITarget target) {
        stateMachine.addTransition(target);
    }

    protected void registerTargets(final AITarget... targets) {
        for (final AITarget target : targets) {
            registerTarget(target);
        }
    }

    public IAIState getState() {
        return stateMachine.getState();
    }

    public TickRateStateMachine getStateMachine() {
        return stateMachine;
    }

    /** One game tick of the AI. */
    public void tick() {
        stateMachine.tick();
    }
}
