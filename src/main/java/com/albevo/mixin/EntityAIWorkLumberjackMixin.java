/*
 * Adds two behaviours to the lumberjack's AI: tending tree farms, and clearing leaves when it
 * stands still too long. The constructor hook registers the tending state, which hands each run to
 * one TreeFarmTender per AI instance. The HEAD hook on prepareForWoodcutting switches into that
 * state whenever the tender wants to go. The tryUnstuck hook tracks the worker's block and the
 * game time it arrived there. The bridge methods give the tender the worker and its walking calls
 * through ITreeFarmTenderAI.
 */
package com.albevo.mixin;

import com.albevo.ai.LeafStall;
import com.albevo.farm.ITreeFarmTenderAI;
import com.albevo.farm.TreeFarmTender;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingLumberjack;
import com.minecolonies.core.colony.jobs.JobLumberjack;
import com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting;
import com.minecolonies.core.entity.ai.workers.production.EntityAIWorkLumberjack;

import java.io.Serializable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the lumberjack do two new things:
 *
 * <ol>
 *   <li><b>Tend its tree farms</b> — when woodcutting is being prepared, the lumberjack first
 *       switches to the tree-farm tending state if the tender wants to go. Injected at the HEAD
 *       of {@code prepareForWoodcutting} with a cancellable return.</li>
 *   <li><b>Cut leaves when stuck</b> — hooks {@code tryUnstuck}; once the worker has stood on the
 *       same spot long enough, it mines one leaf block near it instead of the normal handling.</li>
 * </ol>
 */
@Mixin(value = EntityAIWorkLumberjack.class, remap = false)
public abstract class EntityAIWorkLumberjackMixin extends AbstractEntityAICrafting<JobLumberjack, BuildingLumberjack>
        implements ITreeFarmTenderAI {

    /**
     * One tender per AI instance, used by both the registered state and the woodcutting check, so
     * whatever it keeps between ticks is shared by the two.
     */
    @Unique
    private final TreeFarmTender cc$tender = new TreeFarmTender();

    /** How many game ticks the worker must stay on the same block before it clears a leaf block. */
    @Unique
    private static final long CC$LEAF_STALL = 200L;

    /**
     * Only here so the class compiles against the superclass; the target class's own constructor
     * is what runs, followed by the RETURN hook below.
     */
    protected EntityAIWorkLumberjackMixin(JobLumberjack job) {
        super(job);
    }

    /** Register the tree-farm tending state so the AI can switch into it. */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void cc$registerTendState(JobLumberjack job, CallbackInfo ci) {
        // The supplier reads the game time on every run, so the tender's tick always gets the
        // current time, and its returned state decides where the state machine goes next.
        this.registerTarget(new AITarget(
                TreeFarmTender.State.TEND_TREE_FARM,
                (IStateSupplier & Serializable) () -> cc$tender.tick(this, worker.level().getGameTime()),
                10));
    }

    /** Prefer tending a due tree farm over starting a new chop. */
    @Inject(method = "prepareForWoodcutting", at = @At("HEAD"), cancellable = true)
    private void cc$tendTreeFarmFirst(CallbackInfoReturnable<IAIState> cir) {
        // When the tender does not want to go, no return value is set and the original woodcutting
        // preparation runs unchanged.
        if (cc$tender.wantsToGo(this, worker.level().getGameTime())) {
            cir.setReturnValue(TreeFarmTender.State.TEND_TREE_FARM);
        }
    }

    /**
     * Position where the worker was last seen while stuck, and the game time it got there.
     */
    @org.spongepowered.asm.mixin.Unique
    private net.minecraft.core.BlockPos cc$stallPos = net.minecraft.core.BlockPos.ZERO;
    @org.spongepowered.asm.mixin.Unique
    private long cc$stallSince;

    /** Once the worker has stayed on the same block for long enough, mine the next leaf block
     *  around it via {@link #mineBlock} and skip the normal {@code tryUnstuck} handling. */
    @Inject(method = "tryUnstuck", at = @At("HEAD"), cancellable = true)
    private void cc$cutLeavesAround(CallbackInfo ci) {
        net.minecraft.core.BlockPos at = worker.blockPosition();
        long now = worker.level().getGameTime();
        // Any move to another block restarts the timer and leaves tryUnstuck to its normal
        // handling.
        if (!at.equals(cc$stallPos)) {
            cc$stallPos = at;
            cc$stallSince = now;
            return;
        }
        // Example: arrive at tick 1000; calls up to tick 1199 fall through, and from tick 1200 on
        // a leaf is looked for.
        if (now - cc$stallSince < CC$LEAF_STALL) return;
        var leaf = LeafStall.next(worker.level(), at);
        // With no leaf found, the normal tryUnstuck runs; cancelling only after mining means one
        // leaf per call.
        if (leaf != null) {
            mineBlock(leaf);
            ci.cancel();
        }
    }

    // ---- bridge accessors used by TreeFarmTender (see ITreeFarmTenderAI) ----

    @Override
    public com.minecolonies.api.entity.citizen.AbstractEntityCitizen cc$worker() {
        // Bridges expose the superclass's protected members to the tender, which sits outside this
        // class hierarchy.
        return worker;
    }

    @Override
    public boolean cc$walkTo(final net.minecraft.core.BlockPos pos) {
        // The walk result is passed straight back, so the tender sees whether the walk is
        // finished.
        return walkToSafePos(pos);
    }

    @Override
    public boolean cc$walkToBuilding(final IBuilding building) {
        return walkToBuilding(building);
    }
}
