/*
 * Extends the builder AI with a coop help state, a reworked material pickup, pack animal storage
 * and path rescue. A target for the coop help state is registered once the builder is constructed,
 * and it ticks this AI's own HelperBrain. Builders without a work order but with a coop assignment
 * are sent to that state and kept from idling. Each pickup round first drops junk at the hut, then
 * tries one batch pickup, and only then runs the normal pickup; the per-round flags are cleared
 * once the normal pickup moves on. The walk to the construction site and the helper's walk to a
 * planned block both keep their own path, footing, bump and stall state in fields here, so a call
 * sees what the previous tick left behind.
 */
package com.albevo.mixin;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.albevo.ai.BatchPickup;
import com.albevo.ai.BuilderJunk;
import com.albevo.ai.BumpCount;
import com.albevo.ai.IQuickDump;
import com.albevo.ai.PathRescue;
import com.albevo.ai.StandRule;
import com.albevo.coop.CoopAIState;
import com.albevo.coop.CoopRegistry;
import com.albevo.coop.HelperBrain;
import com.albevo.coop.ICoopHelperAI;
import com.albevo.coop.MaterialShare;
import com.albevo.coop.WalkResult;
import com.albevo.coop.plan.Reach;
import com.albevo.horse.PackCargo;
import com.albevo.horse.PackTravel;
import com.albevo.lift.LiftTravel;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.research.util.ResearchConstants;
import com.minecolonies.api.util.BlockPosUtil;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructureWithWorkOrder;
import com.minecolonies.core.entity.ai.workers.builder.EntityAIStructureBuilder;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.EntityNavigationUtils;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the coop help state to the builder AI, together with junk dropping, batched material pickup, a pack animal's
 * chest as extra storage and path rescue for the builder's own walk and the helper walk.
 */
@Mixin(value = EntityAIStructureBuilder.class, remap = false)
public abstract class EntityAIStructureBuilderMixin extends AbstractEntityAIStructureWithWorkOrder<JobBuilder, BuildingBuilder>
    implements ICoopHelperAI, IQuickDump
{
    @Unique
    private static final int CC_BUILD_BLOCK_DELAY = 15;

    /**
     * One brain per builder AI; the COOP_HELP target hands it this AI on every tick, so its state
     * carries over between ticks.
     */
    @Unique
    private final HelperBrain cc$brain = new HelperBrain();

    /** Whether junk was already dropped at the hut in this pickup round. */
    @Unique
    private boolean cc$junkLeft;

    /**
     * Counts pickup calls spent walking to the hut for the junk drop. Below 120 the call returns
     * PICK_UP to keep walking; once it reaches 120 the deposit step runs whether or not the walk
     * arrived. It is reset when the junk step ends.
     */
    @Unique
    private int cc$junkWalk;

    /** Whether a batch pickup was already tried in this pickup round. */
    @Unique
    private boolean cc$batchTried;

    /**
     * Counts pickup calls spent walking to the hut for a batch pickup; after 120 the batch step
     * gives up and the normal pickup takes over for the rest of the round.
     */
    @Unique
    private int cc$batchWalk;

    /** Room value passed to batch takes from the hut into the bag. */
    @Unique
    private static final int CC_BAG_ROOM = 9;

    /**
     * The builder's current path in the target class; the rescue code reads it and replaces it to
     * steer the builder's own walk.
     */
    @Shadow
    PathResult gotoPath;

    /**
     * Needed only so this class compiles against its superclass; Mixin does not apply this
     * constructor to the target.
     */
    protected EntityAIStructureBuilderMixin(JobBuilder job)
    {
        super(job);
    }

    /**
     * Runs at the end of the constructor, so the target's own AI targets are already registered
     * when the coop state is added.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void cc$registerCoopState(JobBuilder job, CallbackInfo ci)
    {
        // The intersection cast gives the lambda both the IStateSupplier and the Serializable
        // type; the target is checked every tick (rate 1).
        registerTarget(new AITarget(CoopAIState.COOP_HELP, (IStateSupplier & Serializable) () -> cc$brain.tick(this), 1));
    }

    /** Without an own work order, a builder assigned to a coop site switches to helping there. */
    @Inject(method = "startWorkingAtOwnBuilding", at = @At("HEAD"), cancellable = true)
    private void cc$helpInsteadOfIdling(CallbackInfoReturnable<IAIState> cir)
    {
        // A builder with no hut or with its own work order keeps the normal start of work.
        if (building == null || building.hasWorkOrder())
        {
            return;
        }
        final ICitizenData citizen = worker.getCitizenData();
        // The assignment is looked up by colony id and citizen id; a citizen without data never
        // gets redirected.
        if (citizen != null && CoopRegistry.assignmentOf(citizen.getColony().getID(), citizen.getId()).isPresent())
        {
            cir.setReturnValue(CoopAIState.COOP_HELP);
        }
    }

    /** An assigned helper without an own work order does not go idle. */
    @Inject(method = "canGoIdle", at = @At("HEAD"), cancellable = true)
    private void cc$keepWorkingWhileHelping(CallbackInfoReturnable<Boolean> cir)
    {
        // Same guard as the start-of-work hook: only builders without an own work order are
        // affected.
        if (building == null || building.hasWorkOrder())
        {
            return;
        }
        final ICitizenData citizen = worker.getCitizenData();
        if (citizen != null && CoopRegistry.assignmentOf(citizen.getColony().getID(), citizen.getId()).isPresent())
        {
            // Returning false stops the job from going idle while an assignment exists.
            cir.setReturnValue(false);
        }
    }

    /**
     * Before the normal pickup, drops what the current buckets don't need (from the bag and the pack chest) at the hut
     * once per round, then tries a batch pickup once per round.
     */
    @Override
    public IAIState pickUpMaterial()
    {
        // The junk step runs at most once per pickup round, and only with the config on and a work
        // order to judge needs against.
        if (!cc$junkLeft && Config.AI_BUILDER_DROP_JUNK.get() && building != null && building.hasWorkOrder())
        {
            // With no bucket items nothing is dropped, yet the step below still marks the round as
            // done.
            final List<ItemStack> needed = BuilderJunk.bucketItems(building);
            if (!needed.isEmpty())
            {
                final Predicate<ItemStack> keep = BuilderJunk.keeps(needed);
                final IItemHandler chest = cc$packChest();
                // The pack chest is only checked when a pack animal is near; otherwise only the
                // bag decides whether a walk is needed.
                final boolean chestJunk = chest != null && BuilderJunk.hasJunk(chest, keep);
                if (BuilderJunk.hasJunk(worker.getInventoryCitizen(), keep) || chestJunk)
                {
                    // Returning PICK_UP brings the state machine back here next tick, so the walk
                    // continues one step per call.
                    if (!walkToBuilding() && cc$junkWalk++ < 120)
                    {
                        return AIWorkerState.PICK_UP;
                    }
                    // Without a hut handler nothing moves, but the round is still marked done so
                    // the builder does not walk back again.
                    final IItemHandler hut = building.getItemHandlerCap();
                    if (hut != null)
                    {
                        MaterialShare.depositAllBut(worker.getInventoryCitizen(), hut, keep);
                        if (chest != null)
                        {
                            // The keep predicate is inverted here: only stacks the buckets do not
                            // need leave the chest.
                            PackCargo.unload(chest, hut, s -> !keep.test(s));
                        }
                    }
                }
            }
            // Set even when nothing was dropped, so the junk check does not repeat until the round
            // ends.
            cc$junkLeft = true;
            cc$junkWalk = 0;
        }
        if (!cc$batchTried)
        {
            // A non-null state means the batch step is still walking or has finished the round
            // itself.
            final IAIState batch = cc$batchPickup();
            if (batch != null)
            {
                return batch;
            }
        }
        final IAIState next = super.pickUpMaterial();
        // Any state other than these two ends the pickup round, so both per-round flags are
        // cleared for the next round.
        if (next != AIWorkerState.PICK_UP && next != AIWorkerState.GATHERING_REQUIRED_MATERIALS)
        {
            cc$junkLeft = false;
            cc$batchTried = false;
        }
        return next;
    }

    /**
     * Takes the materials of the current bucket, and of the next one if configured, from the hut in one walk, loading
     * extras into a pack animal's chest when one is near. Null lets the normal pickup run.
     */
    @Unique
    @Nullable
    private IAIState cc$batchPickup()
    {
        // With batching off the round is marked tried, so this check does not repeat on every
        // call.
        if (!Config.AI_BUILDER_BATCH_PICKUP.get())
        {
            cc$batchTried = true;
            return null;
        }
        // No batching without a work order, without a progress stage, or while in the CLEAR stage.
        if (building == null || !building.hasWorkOrder()
            || getProgressPos() == null || getProgressPos().getB() == null
            || getProgressPos().getB() == BuildingProgressStage.CLEAR)
        {
            cc$batchTried = true;
            return null;
        }

        final BuildingResourcesModule module = building.getFirstModuleOccurance(BuildingResourcesModule.class);
        final BuilderBucket bucket = building.getRequiredResources();
        // The next bucket only joins the needs when the carry-more config is on; null tells
        // BatchPickup.order to use the current bucket alone.
        final BuilderBucket nextBucket = Config.AI_BUILDER_CARRY_MORE.get() ? building.getNextBucket() : null;
        final IItemHandler store = building.getItemHandlerCap();
        // Any missing piece ends the batch attempt for this round and falls back to the normal
        // pickup.
        if (module == null || bucket == null || store == null)
        {
            cc$batchTried = true;
            return null;
        }

        // Entries whose identifier has no resource, or whose amount is zero or less, are left out
        // of the needs.
        final List<BatchPickup.Need> needs = new ArrayList<>();
        for (final Map.Entry<String, Integer> e : BatchPickup.order(bucket.getResourceMap(),
            nextBucket == null ? null : nextBucket.getResourceMap()))
        {
            final BuildingBuilderResource res = module.getResourceFromIdentifier(e.getKey());
            if (res != null && e.getValue() > 0)
            {
                needs.add(new BatchPickup.Need(res.getItemStack(), e.getValue()));
            }
        }
        final java.util.function.BiPredicate<ItemStack, ItemStack> same =
            (like, s) -> ItemStackUtils.compareItemStacksIgnoreStackSize(like, s, true, true);

        // Unpack what the pack already carries, then check whether the hut holds anything the bag and pack still lack.
        cc$pullFromPack();
        final IItemHandler pack = cc$packChest();
        // Batching is worth a walk only if some need is both in the hut and short in the bag plus
        // pack. For example, with 64 needed, 20 in the bag and 30 in the pack, 50 < 64, so any
        // stock in the hut qualifies.
        final boolean any = needs.stream().anyMatch(n -> BatchPickup.count(store, n.like(), same) > 0
            && BatchPickup.count(worker.getInventoryCitizen(), n.like(), same)
                + (pack == null ? 0 : BatchPickup.count(pack, n.like(), same)) < n.amount());
        // When nothing qualifies the walk is skipped and the step goes straight to requesting the
        // buckets.
        if (any)
        {
            if (!walkToBuilding())
            {
                // Returning PICK_UP keeps the walk going one call at a time, up to 120 calls.
                if (cc$batchWalk++ < 120)
                {
                    return AIWorkerState.PICK_UP;
                }
                // Walk took too long, leave it to the normal pickup.
                cc$batchTried = true;
                cc$batchWalk = 0;
                return null;
            }
            // The current bucket is taken into the bag first, so bag space goes to what is built
            // next before the pack is loaded.
            BatchPickup.take(store, worker.getInventoryCitizen(), cc$currentNeeds(), CC_BAG_ROOM, same);

            if (pack != null)
            {
                // The pack is loaded for all needs, including the next bucket when that is
                // configured.
                final int loaded = BatchPickup.load(store, pack, worker.getInventoryCitizen(), needs, CC_PACK_ROOM, same);
                if (loaded > 0 && Config.DEBUG_LOGGING.get())
                {
                    AlbeVo.LOGGER.info("Builder {}: loaded {} materials into the pack animal's chest", worker.getCitizenData().getName(), loaded);
                }
            }
            // Then the bag takes only the gap the pack leaves. For example, 64 needed with 40
            // already in the pack passes a need of 24.
            BatchPickup.take(store, worker.getInventoryCitizen(), cc$without(needs, pack, same), CC_BAG_ROOM, same);
        }
        // junkLeft is cleared so the next pickup call drops junk again; batchTried stays false, so
        // the batch step also runs again next round.
        cc$batchWalk = 0;
        cc$junkLeft = false;

        // Request whatever is still missing for both buckets.
        building.checkOrRequestBucket(building.getRequiredResources(), worker.getCitizenData());
        building.checkOrRequestBucket(building.getNextBucket(), worker.getCitizenData());
        // START_WORKING skips the normal pickup entirely for this round.
        return AIWorkerState.START_WORKING;
    }

    /** Room value passed when loading the pack chest from the hut. */
    @Unique
    private static final int CC_PACK_ROOM = 3;

    /** Room value passed when pulling from the pack chest into the bag. */
    @Unique
    private static final int CC_PULL_ROOM = 2;

    /** The chest of a nearby pack animal, else null. */
    @Unique
    @Nullable
    private IItemHandler cc$packChest()
    {
        // Only an EntityCitizen can have a pack chest; any other worker gets null.
        return worker instanceof EntityCitizen e ? PackTravel.nearbyChest(e) : null;
    }

    /** The current bucket's needs as Need records with the real stacks. */
    @Unique
    private List<BatchPickup.Need> cc$currentNeeds()
    {
        // An empty list comes back when the module or the bucket is missing.
        final List<BatchPickup.Need> out = new ArrayList<>();
        final BuildingResourcesModule module = building.getFirstModuleOccurance(BuildingResourcesModule.class);
        final BuilderBucket bucket = building.getRequiredResources();
        if (module == null || bucket == null)
        {
            return out;
        }
        // Unlike the batch needs, this covers the current bucket only and never the next one.
        bucket.getResourceMap().forEach((key, amount) -> {
            final BuildingBuilderResource res = module.getResourceFromIdentifier(key);
            if (res != null && amount > 0)
            {
                out.add(new BatchPickup.Need(res.getItemStack(), amount));
            }
        });
        return out;
    }

    /** The needs still missing from what the chest already carries, so the hut fills only the gap. */
    @Unique
    private static List<BatchPickup.Need> cc$without(final List<BatchPickup.Need> needs, @Nullable final IItemHandler pack,
        final java.util.function.BiPredicate<ItemStack, ItemStack> same)
    {
        // Without a pack the same list object is returned, not a copy.
        if (pack == null)
        {
            return needs;
        }
        final List<BatchPickup.Need> out = new ArrayList<>();
        for (final BatchPickup.Need n : needs)
        {
            // For example, a need of 64 with 64 or more in the pack leaves nothing and is dropped
            // from the result.
            final int left = n.amount() - BatchPickup.count(pack, n.like(), same);
            if (left > 0)
            {
                out.add(new BatchPickup.Need(n.like(), left));
            }
        }
        return out;
    }

    /** Game tick of the last pull from the pack on the way to the site. */
    @Unique
    private long cc$lastPull;

    /**
     * Counts quick-dump calls spent walking to the hut; after 30 the dump gives up and returns
     * null.
     */
    @Unique
    private int cc$dumpWalk;

    /** Pull what the chest holds that the current bucket still needs into the worker's inventory. */
    @Unique
    private void cc$pullFromPack()
    {
        final IItemHandler pack = cc$packChest();
        // Pulling needs a pack nearby and a work order, because the needs come from the current
        // bucket.
        if (pack == null || building == null || !building.hasWorkOrder())
        {
            return;
        }
        // Returns how many items were pulled; the count is only used for the debug log.
        final int n = BatchPickup.pull(pack, worker.getInventoryCitizen(), cc$currentNeeds(), CC_PULL_ROOM,
            (like, st) -> ItemStackUtils.compareItemStacksIgnoreStackSize(like, st, true, true));
        if (n > 0 && Config.DEBUG_LOGGING.get())
        {
            AlbeVo.LOGGER.info("Builder {}: took {} materials from the pack animal's chest", worker.getCitizenData().getName(), n);
        }
    }

    /** Pulls from the pack at most once every 20 ticks while walking to the construction site. */
    @Inject(method = "walkToConstructionSite", at = @At("HEAD"))
    private void cc$unpackOnSite(BlockPos currentBlock, CallbackInfoReturnable<Boolean> cir)
    {
        // cc$lastPull starts at 0, so the first call pulls once the game time is at least 20;
        // after a pull at tick 1000, calls up to tick 1019 skip and tick 1020 pulls again.
        if (world.getGameTime() - cc$lastPull >= 20)
        {
            cc$lastPull = world.getGameTime();
            cc$pullFromPack();
        }
    }

    /**
     * Drops what the current buckets don't need at the hut; if the bag is still full, puts materials of the current
     * bucket and tools and food back until there is room. Null leaves the full bag to the job's own handling.
     */
    @Override
    @Nullable
    public IAIState cc$quickDump()
    {
        // Without the config, a hut or a work order the job's own full-bag handling runs.
        if (!Config.AI_BUILDER_DROP_JUNK.get() || building == null || !building.hasWorkOrder())
        {
            return null;
        }
        final List<ItemStack> needed = BuilderJunk.bucketItems(building);
        final boolean full = !worker.getInventoryCitizen().hasSpace();
        // With no needs known and room in the bag there is nothing to judge or free.
        if (needed.isEmpty() && !full)
        {
            return null;
        }
        final Predicate<ItemStack> keep = BuilderJunk.keeps(needed);
        // With room in the bag, dumping only happens when the bag holds junk.
        if (!full && !BuilderJunk.hasJunk(worker.getInventoryCitizen(), keep))
        {
            return null;
        }

        if (!walkToBuilding())
        {
            // The counter is checked before it grows, so the 31st call without arrival gives up
            // and resets it.
            if (cc$dumpWalk++ >= 30)
            {
                // Walk took too long, let the job handle it.
                cc$dumpWalk = 0;
                return null;
            }
            // INVENTORY_FULL returns the AI here next tick to keep walking.
            return AIWorkerState.INVENTORY_FULL;
        }
        cc$dumpWalk = 0;

        final IItemHandler hut = building.getItemHandlerCap();
        // Without a hut handler nothing can be dropped, so the job handles the bag itself.
        if (hut == null)
        {
            return null;
        }
        final InventoryCitizen bag = worker.getInventoryCitizen();
        // Everything not kept goes into the hut.
        MaterialShare.depositAllBut(bag, hut, keep);

        // Once the bag has room the job's done actions are cleared and the AI continues through
        // afterDump.
        if (bag.hasSpace())
        {
            job.clearActionsDone();
            return afterDump();
        }
        // Second stage for a bag full of needed items: current-bucket materials go back first,
        // then tools and food, each only until CC_BAG_ROOM allows.
        final Predicate<ItemStack> current = BuilderJunk.keeps(BuilderJunk.currentItems(building));
        int back = MaterialShare.depositUntilFree(bag, hut, current, CC_BAG_ROOM);
        back += MaterialShare.depositUntilFree(bag, hut, BuilderJunk.keepsToolsAndFood(), CC_BAG_ROOM);
        if (Config.DEBUG_LOGGING.get())
        {
            AlbeVo.LOGGER.info("Builder {}: bag full of materials, put {} back at the hut", worker.getCitizenData().getName(), back);
        }
        // Checked again because putting items back may still leave the bag full.
        if (bag.hasSpace())
        {
            job.clearActionsDone();
            return afterDump();
        }

        // Still full, leave it to the job.
        return null;
    }

    @Override
    public AbstractEntityCitizen cc$worker()
    {
        return worker;
    }

    @Override
    public ICitizenData cc$citizen()
    {
        return worker.getCitizenData();
    }

    /** Wall bump watch for the builder's own walk to the construction site. */
    @Unique
    private final PathRescue.WallBump cc$mainBump = new PathRescue.WallBump();

    /**
     * Whether the builder's current path is the one long-drop retry, so each target gets at most
     * one retry.
     */
    @Unique
    private boolean cc$mainDropRetry;

    @Inject(method = "walkToConstructionSite", at = @At("HEAD"), cancellable = true)
    private void cc$rescueMainBuilder(BlockPos currentBlock, CallbackInfoReturnable<Boolean> cir)
    {
        // Rescue only applies with rescue enabled and a work order, whose location anchors the
        // search.
        if (!PathRescue.enabled() || building == null || building.getWorkOrder() == null)
        {
            return;
        }
        // A footing off the site is dropped and the builder walks toward the site instead.
        if (cc$approach(currentBlock, cir))
        {
            return;
        }
        // workFrom is the footing chosen by the target class; while set, only bumps are watched
        // and the normal walk keeps running.
        if (workFrom != null) // walking to a chosen footing, watch for wall bumps
        {
            cc$mainDropRetry = false;
            // The bump watch reports a bump, then the spot counter decides the action; actions
            // other than these two change nothing.
            if (cc$mainBump.check(worker, world.getGameTime()))
            {
                switch (cc$mainBump.spots.bumped(worker.blockPosition().asLong(), world.getGameTime()))
                {
                    case MOVE ->
                    {
                        // MOVE sets the builder down at the footing instead of walking on.
                        PathRescue.setDown(worker, workFrom);
                    }
                    case REPLAN ->
                    {
                        PathRescue.log(worker, "re-plans after bumping a wall on the way to", workFrom);
                        // Clearing the footing and stopping navigation makes the normal walk plan
                        // a new footing on its next call.
                        workFrom = null;
                        worker.getNavigation().stop();
                    }
                }
            }
            // The return value is left unset, so the target's walk still runs this tick.
            return;
        }
        // Reached only with no footing chosen, so a new target block starts with a fresh bump
        // count.
        cc$mainBump.reset(); // a new target block, a fresh count
        if (gotoPath != null && !gotoPath.isCancelled())
        {
            // A path still in progress is left alone; only one that finished with no spot triggers
            // the retry. When the long-drop retry found nothing either, the flag stays set so no
            // further retry starts.
            if (PathRescue.foundNothing(gotoPath) && !cc$mainDropRetry)
            {
                // Retry once allowing long drops.
                PathRescue.log(worker, "found no spot with short drops; retrying with long drops for", currentBlock);
                // true allows long drops; the work order location anchors the search near the
                // site.
                gotoPath = PathRescue.moveClose(world, worker, currentBlock,
                    building.getWorkOrder().getLocation(), true);
                cc$mainDropRetry = true;
            }
            // The original walk runs with whichever path is now set.
            return;
        }
        // No path yet: search for a spot close to the block.
        gotoPath = PathRescue.moveClose(world, worker, currentBlock, building.getWorkOrder().getLocation(), false);
        // A fresh short-drop search, so a failure of it may still earn one long-drop retry.
        cc$mainDropRetry = false;
    }

    /** Game tick the walk toward the site began, or -1 when not approaching. */
    @Unique
    private long cc$approachSince = -1L;

    /** Ticks of approaching after which the builder is set down at the site. */
    @Unique
    private static final int CC_APPROACH_TICKS = 2400;

    /** The footing the helper walks to before working a planned block. */
    @Unique
    private BlockPos cc$workFrom;

    /**
     * The helper walk's own path, kept apart from gotoPath so it does not disturb the builder's
     * own walk.
     */
    @Unique
    private PathResult<?> cc$gotoPath;

    /**
     * When the chosen footing lies off the site, drops it and walks the builder toward the site instead. After
     * CC_APPROACH_TICKS without getting close, and not riding a lift, the builder is set down at the site. Returns true
     * when the walk call is answered here.
     */
    @Unique
    private boolean cc$approach(BlockPos block, CallbackInfoReturnable<Boolean> cir)
    {
        // Reads the work order without a null check; the only caller checks it first.
        final BlockPos site = building.getWorkOrder().getLocation();
        final BlockPos at = worker.blockPosition();
        final long now = world.getGameTime();
        // A footing is only judged when no approach is running; while approaching, the steps below
        // run directly.
        if (cc$approachSince < 0)
        {
            // offSite is given the footing's offset from the block; an on-site footing or none
            // leaves the normal walk alone.
            if (workFrom == null
                || !StandRule.offSite(workFrom.getX() - block.getX(), workFrom.getY() - block.getY(), workFrom.getZ() - block.getZ()))
            {
                return false;
            }
            PathRescue.log(worker, "leaves out a spot off the site (" + workFrom.toShortString() + ") for", block);
            workFrom = null;
            gotoPath = null;
            worker.getNavigation().stop();
            // Builder already on the site and within 12 of it: he is set down at the block and the
            // walk call answers with the negated setDown result.
            if (!StandRule.offSite(at.getX() - site.getX(), at.getY() - site.getY(), at.getZ() - site.getZ())
                && BlockPosUtil.getDistance2D(at, site) <= 12)
            {
                // Already on the site and close: set him down at the block.
                cir.setReturnValue(!PathRescue.setDown(worker, block));
                return true;
            }
            // Otherwise the approach timer starts now and the builder walks toward the site over
            // the next calls.
            cc$approachSince = now;
        }
        // && binds before ||: close means within 8 across and 6 up or down, or the walk to the
        // site reports arrival. For example, 4 blocks below the site passes the vertical check.
        if (BlockPosUtil.getDistance2D(at, site) <= 8 && Math.abs(at.getY() - site.getY()) <= 6
            || walkToSafePos(site))
        {
            // Close to the site, hand back to the normal walk.
            cc$approachSince = -1L;
            worker.getNavigation().stop();
            return false;
        }
        // For example, an approach started at tick 10000 sets the builder down after tick 12400,
        // unless he is riding a lift.
        if (now - cc$approachSince > CC_APPROACH_TICKS && !LiftTravel.riding(worker.getUUID()))
        {
            // Too long without getting close and not on a lift: set him down at the site.
            cc$approachSince = -1L;
            PathRescue.setDown(worker, site);
        }
        // False tells the caller the walk is not finished, while the target's own walk is skipped
        // this tick.
        cir.setReturnValue(false);
        return true;
    }

    /** Wall bump watch for the helper's walk to a planned block. */
    @Unique
    private final PathRescue.WallBump cc$helperBump = new PathRescue.WallBump();

    /**
     * Whether cc$gotoPath is the helper's one long-drop retry for the current target.
     */
    @Unique
    private boolean cc$helperDropRetry;

    /** Where the helper last stood and since when, to notice a walk that makes no progress. */
    @Unique
    private BlockPos cc$stallAt;

    /**
     * Tick the helper first stood on cc$stallAt; -1 until a stall watch starts, and only read
     * while cc$stallAt is set.
     */
    @Unique
    private long cc$stallSince = -1L;

    /** Two seconds standing in one spot. */
    @Unique
    private static final long CC_STALL_TICKS = 40;

    /**
     * One tick of walking a helper toward a block it should work. Plans a path to a spot from which the target can be
     * reached, follows it, and reports whether the helper arrived, is still walking or cannot reach the block.
     */
    @Override
    public WalkResult cc$walkToSite(BlockPos target, BlockPos siteAnchor)
    {
        final BlockPos at = worker.blockPosition();
        // Within reach of the target the walk is over, whatever footing or path was in progress.
        if (Reach.within(at.getX(), at.getY(), at.getZ(), target.getX(), target.getY(), target.getZ()))
        {
            // Navigation is stopped only when a helper walk was running, so it does not cut into
            // other movement.
            if (cc$gotoPath != null || cc$workFrom != null)
            {
                worker.getNavigation().stop();
            }
            cc$gotoPath = null;
            cc$workFrom = null;
            cc$stallAt = null;
            return WalkResult.ARRIVED;
        }
        // A footing in the target's own column at or above the target's height is dropped, forcing
        // a new plan.
        if (cc$workFrom != null && cc$workFrom.getX() == target.getX()
            && cc$workFrom.getZ() == target.getZ() && cc$workFrom.getY() >= target.getY())
        {
            cc$workFrom = null;
        }
        // With no footing the call plans: it waits for the path search, turns its end into a
        // footing, or starts a search.
        if (cc$workFrom == null)
        {
            cc$helperBump.reset();
            if (cc$gotoPath != null && !cc$gotoPath.isCancelled())
            {
                if (cc$gotoPath.isDone())
                {
                    // noWay means the search ended with no path and did not reach its destination.
                    final boolean noWay = cc$gotoPath.getPath() == null && cc$gotoPath.failedToReachDestination();
                    final BlockPos end = cc$gotoPath.getPath() == null ? null : cc$gotoPath.getPath().getTarget();
                    // With rescue enabled, a search ending off the site gives up on this block
                    // rather than walking somewhere useless.
                    if (end != null && PathRescue.enabled()
                        && StandRule.offSite(end.getX() - target.getX(), end.getY() - target.getY(), end.getZ() - target.getZ()))
                    {
                        // The closest spot found is off the site, so the block counts as unreachable.
                        cc$gotoPath = null;
                        return WalkResult.UNREACHABLE;
                    }
                    // The search's end spot becomes the footing, and the retry flag and stall
                    // watch restart for it.
                    if (end != null)
                    {
                        cc$workFrom = end;
                        cc$helperDropRetry = false;
                        cc$stallAt = null;
                    }
                    cc$gotoPath = null;
                    // First failure: one retry with long drops. A second failure finds the flag
                    // set, so it is cleared below and UNREACHABLE is returned.
                    if (noWay && PathRescue.enabled() && !cc$helperDropRetry)
                    {
                        PathRescue.log(worker, "(helper) found no spot with short drops; retrying with long drops for", target);
                        cc$gotoPath = PathRescue.moveClose(world, worker, target, siteAnchor, true);
                        cc$helperDropRetry = true;
                        return WalkResult.WALKING;
                    }
                    cc$helperDropRetry = false;
                    if (noWay)
                    {
                        return WalkResult.UNREACHABLE;
                    }
                }
            }
            else
            {
                // No search yet, or it was cancelled: start a short-drop search from the current
                // spot.
                cc$gotoPath = PathRescue.moveClose(world, worker, target, siteAnchor, false);
            }
            return WalkResult.WALKING;
        }
        // While the walk to the footing is not done, stalls and bumps are watched.
        if (!walkToSafePos(cc$workFrom))
        {
            final long now = world.getGameTime();
            // equals(null) is false, so the first call here always starts a watch at the current
            // spot.
            if (!worker.blockPosition().equals(cc$stallAt))
            {
                cc$stallAt = worker.blockPosition();
                cc$stallSince = now;
            }
            else if (now - cc$stallSince >= CC_STALL_TICKS)
            {
                // For example, standing on one spot from tick 500 to tick 540 reaches
                // CC_STALL_TICKS and gives up on the target.
                cc$stallAt = null;
                cc$workFrom = null;
                PathRescue.log(worker, "(helper) stood still on the way, gives up on", target);
                return WalkResult.UNREACHABLE;
            }
            // Only a REPLAN action counts as a bump here; other actions keep the footing.
            final boolean bumped = PathRescue.enabled() && cc$helperBump.check(worker, world.getGameTime())
                && cc$helperBump.spots.bumped(worker.blockPosition().asLong(), world.getGameTime()) == BumpCount.Action.REPLAN;
            if (bumped)
            {
                PathRescue.log(worker, "(helper) re-plans after bumping a wall on the way to", cc$workFrom);
                worker.getNavigation().stop();
            }
            // After a wall bump or with a stuck navigator the footing is dropped and the route planned fresh.
            if (bumped || worker.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav && nav.isStuck())
            {
                // With no footing, the next call plans a new route from where the helper stands.
                cc$workFrom = null;
            }
            return WalkResult.WALKING;
        }
        // Arrived at the footing: the bump and stall watches are cleared.
        cc$helperBump.reset();
        cc$stallAt = null;
        // A footing more than 5 away from the target is not a working spot; it is dropped and
        // counts as arrival only if its dist to the site anchor is under 100.
        if (BlockPosUtil.getDistance2D(worker.blockPosition(), target) > 5)
        {
            final boolean nearSite = BlockPosUtil.dist(cc$workFrom, siteAnchor) < 100D;
            cc$workFrom = null;
            return nearSite ? WalkResult.ARRIVED : WalkResult.WALKING;
        }
        // A footing within 5 of the target is close enough to work from.
        return WalkResult.ARRIVED; // close enough to the target
    }

    /** The job's own mine routine. */
    @Override
    public boolean cc$mine(BlockPos pos)
    {
        // Delegates to the job's mining so helpers mine exactly as the builder does.
        return mineBlock(pos);
    }

    /** The job's own walk, true once arrived. */
    @Override
    public boolean cc$walkToPos(BlockPos pos)
    {
        // Delegates to the job's safe walk; true once the worker has arrived.
        return walkToSafePos(pos);
    }

    /** The navigation utility's walk to a hut. */
    @Override
    public boolean cc$walkToBuilding(IBuilding target)
    {
        // Walks to any given hut, not just this builder's own.
        return EntityNavigationUtils.walkToBuilding(worker, target);
    }

    /** The builder's place delay from the place speed level and the colony's block place speed research. */
    @Override
    public int cc$placeDelay()
    {
        // The research effect strength scales the delay down; 0 leaves the base unchanged.
        final double research = worker.getCitizenColonyHandler().getColonyOrRegister().getResearchManager()
            .getResearchEffects().getEffectStrength(ResearchConstants.BLOCK_PLACE_SPEED);
        // For example, place speed level 10 gives 150 / (5 + 10) = 10 ticks, and research 0.2
        // makes it (int) 8.
        final double base = 150.0D / (getPlaceSpeedLevel() / 2.0D + 10.0D);
        // The delay never drops below 1 tick, even with research at 1 or more.
        return Math.max(1, (int) (base * (1.0D - research)));
    }

    /** Sets the worker's AI delay. */
    @Override
    public void cc$setDelay(int ticks)
    {
        // Delegates to the AI's own delay so the coop brain can pause this builder.
        setDelay(ticks);
    }
}
