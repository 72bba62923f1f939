/*
 * Drives one co-op helper citizen through a loop of three phases; tick is called once per AI tick
 * and returns the next AI state. Each tick first checks the registry, and when the assignment
 * changed or ended it hands borrowed items back and resets. FETCH fills the queue with a planned
 * batch and gets missing items from the main builder, the chest it travels with, or its hut. MOVE
 * walks to the head of the queue, WORK places or breaks that cell, and advance moves on to the
 * next cell or back to FETCH. The queue, the borrowed list, the lacks memory and the counters are
 * shared by all phases; report flushes the counters every REPORT_TICKS.
 */
package com.albevo.coop;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.albevo.coop.plan.ItemShare;
import com.albevo.coop.plan.PlanCell;
import com.albevo.coop.plan.Reach;
import com.albevo.coop.plan.TaskKind;
import com.albevo.coop.plan.TripPlanner;
import com.albevo.horse.PackTravel;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.util.IItemHandlerCapProvider;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The helper's brain, run by the co-op AI state.
 *
 *   fetch:  plan a batch of cells, drop the ones already built, get missing
 *           items from the main builder or the main builder's hut
 *   move:   walk to the next cell
 *   work:   place/break, then go on with the next cell
 */
public final class HelperBrain {

    /** Maximum number of cells planned per batch. */
    public static final int BATCH = 64;
    /** How many cells the site offers per planning pass. */
    public static final int CANDIDATES = 256;
    /** Delay when there is nothing to do. */
    public static final int IDLE_WAIT = 60;
    /** Interval of the debug report. */
    public static final long REPORT_TICKS = 1200;

    /**
     * tick dispatches on the stored phase, so a phase that needs several ticks (walking, mining)
     * simply returns and is resumed on the next call.
     */
    private enum Phase { FETCH, MOVE, WORK }
    private Phase phase = Phase.FETCH;
    /**
     * Cells of the current batch. The head is the cell being walked to or worked on; BREAK cells
     * may be pushed in front of a place cell.
     */
    private final Deque<PlanCell> queue = new ArrayDeque<>();
    /** Items taken from the main builder or its hut, handed back when the assignment ends. */
    private final List<ItemStack> borrowed = new ArrayList<>();
    /**
     * Current assignment, compared by reference with the registry's answer in tick; null means
     * none.
     */
    private CoopSite site;
    /**
     * Built from the site for this worker's inventory and replaced together with site. It gives
     * item counts, required items and world positions for cell coordinates.
     */
    private HelperStructureHandler handler;
    /**
     * Entries expire in plan once their until time has passed.
     */
    private final List<Lack> lacks = new ArrayList<>();
    /**
     * Start of the current report window, -1 until the first tick.
     */
    private long reportFrom = -1;
    /**
     * Game time of the previous tick call, -1 before the first; used to charge elapsed ticks to an
     * activity.
     */
    private long lastTick = -1;
    /**
     * Set by whichever phase ran this tick, and charged in the next tick for the ticks since this
     * one.
     */
    private Activity activity = Activity.OTHER;
    /**
     * Ticks per Activity, indexed by ordinal and zeroed at the end of each report window.
     */
    private final long[] spent = new long[Activity.values().length];
    private int placed, cleared;
    /**
     * Once this many ticks have passed since mineStart, the BREAK cell is handed back to the site.
     */
    public static final long MINE_TIMEOUT_TICKS = 400;
    /** When we started clearing the current block. */
    private long mineStart = -1;
    /**
     * Outcome counters for the debug report, all zeroed after each report window; blockedLogged
     * caps the blocked-cell log lines.
     */
    private int trips, alreadyDone, missingItems, blocked, occupied, blockedLogged, failed, unreachable, walkTimeouts;
    /** Items the main builder's hut did not have. */
    private int hutEmpty;
    /** Items held back for the main builder. */
    private int keptForMain;
    /** Cells put back after the hut visit because the items were not there. */
    private int setAsideForItems;
    /** Hand-overs from the main builder, and the items taken in them. */
    private int handoffs, fromMain;
    /** Items left at the hut to free slots. */
    private int debrisLeft;
    /** Hut trips skipped because the hut had none of the missing items. */
    private int tripsSkipped;
    /** Failed walks and mining timeouts. */
    private int stuck;
    /** Whether the main builder was already asked for items in this stretch. */
    private boolean askedMain;
    /** Whether debris was already left at the hut in this stretch. */
    private boolean debrisTried;
    /**
     * Game time when the walk to the queue head began, or -1 when no walk is running; move treats
     * -1 as a fresh walk.
     */
    private long walkStart = -1;
    /**
     * Recomputed from the distance at the start of every walk.
     */
    private long walkLimit = ItemShare.WALK_TIMEOUT_TICKS;

    /** What the helper spends its time on, for the debug report. */
    private enum Activity { WALK, PLACE, BREAK, IDLE, WAIT, OTHER }

    /** An item we could not get, and until when cells needing it are not planned. */
    private record Lack(ItemStack item, long until) {}

    /** Where the main builder was seen when we started walking to it. */
    @Nullable
    private BlockPos handoffAt;
    /** When we started walking to the hand-over spot. */
    private long handoffStart = -1;

    /**
     * Runs one tick: time accounting and report first, then the assignment check, then the phase
     * step. Every path except a lost assignment stays in COOP_HELP.
     */
    public IAIState tick(final ICoopHelperAI ai) {
        AbstractEntityCitizen worker = ai.cc$worker();
        ICitizenData citizen = ai.cc$citizen();
        IColony colony = citizen.getColony();
        long now = worker.level().getGameTime();

        // Time use counts elapsed ticks, not calls.
        if (lastTick >= 0) {
            // Example: lastTick 1000, now 1040 and last activity WALK gives 40 ticks to WALK; now
            // 1200 gives a gap of 200, which goes to OTHER.
            long gap = now - lastTick;
            // A gap this big is not work, count it as other.
            spent[(gap > 100 ? Activity.OTHER : activity).ordinal()] += gap;
        }
        lastTick = now;
        // Reset every tick, so only the phase that ran sets the activity; anything that does not
        // set it counts as OTHER.
        activity = Activity.OTHER;
        // Runs before the assignment check, so the report also comes out on ticks that end an
        // assignment.
        report(citizen, now);

        // Follow the registry: another assignment ends this one.
        // reset() wipes what we were carrying, so hand it back to the main builder first.
        Optional<CoopSite> current = CoopRegistry.assignmentOf(colony.getID(), citizen.getId());
        // A different CoopSite object counts as a change even if the helper is still assigned.
        if (current.isEmpty() || current.get() != site) {
            // While returnBorrowed is still walking, the old site and handler stay in place, since
            // the return needs the handler's inventory.
            if (site != null && !returnBorrowed(ai, colony)) {
                activity = Activity.WALK;
                return CoopAIState.COOP_HELP;
            }
            // Borrowed entries are dropped here, so they must be handed back before this call.
            reset(citizen);
            // No assignment left: hand control back to the normal worker AI.
            if (current.isEmpty()) return AIWorkerState.START_WORKING;
            site = current.get();
            // The handler is made once per assignment and used by every phase after this.
            handler = site.handlerFor(worker.level(), worker.getInventoryCitizen(), worker);
        }

        // Exactly one phase step runs per tick.
        return switch (phase) {
            case FETCH -> fetch(ai, colony, now);
            case MOVE -> move(ai, now);
            case WORK -> work(ai, now);
        };
    }

    /** End of an assignment. */
    private void reset(ICitizenData citizen) {
        // Clears only the helper's bookkeeping; items in the inventory stay there, and the waiting
        // flag is cleared so the registry does not keep it after the assignment.
        site = null;
        handler = null;
        queue.clear();
        borrowed.clear();
        lacks.clear();
        phase = Phase.FETCH;
        walkStart = -1;
        mineStart = -1;
        handoffAt = null;
        handoffStart = -1;
        CoopRegistry.setWaitingForItems(citizen, false);
    }

    /**
     * Prepares the queue for walking: replans when empty, checks items, and switches to MOVE once
     * every remaining cell's items are carried. It may take many ticks while walking to the hut or
     * the main builder, and each of those ticks reruns it from the top.
     */
    private IAIState fetch(final ICoopHelperAI ai, final IColony colony, final long now) {
        if (queue.isEmpty()) {
            // Only an empty queue is replanned; cells left from a previous pass keep their order.
            queue.addAll(plan(ai.cc$citizen().getId(), now));
            dropBuilt(ai);
            // A fresh batch may ask the main builder and leave debris once again.
            askedMain = false;
            debrisTried = false;
            if (queue.isEmpty()) {
                // Nothing to do: hand back what was borrowed, then wait.
                if (!returnBorrowed(ai, colony)) {
                    activity = Activity.WALK;
                    return CoopAIState.COOP_HELP;
                }
                activity = Activity.IDLE;
                ai.cc$setDelay(IDLE_WAIT);
                return CoopAIState.COOP_HELP;
            }
        }
        // Runs on every fetch tick because cells can be built by others while the helper walks to
        // the hut or the main builder.
        dropBuilt(ai);
        if (queue.isEmpty()) return CoopAIState.COOP_HELP;

        // Free some slots at the hut before fetching more, once per batch.
        if (freeSlots() < MIN_FREE_SLOTS && !debrisTried) {
            // Example: two empty slots is below MIN_FREE_SLOTS of 3, so debris goes first;
            // debrisTried stops a second try in the same batch.
            IAIState walking = leaveDebris(ai, colony);
            if (walking != null) return walking;
        }

        // Example: the queue needs 10 planks and 4 are carried, so 6 planks are missing.
        List<ItemStack> missing = missingForQueue();
        // Ask the main builder first, once per batch.
        if (!missing.isEmpty() && !askedMain) {
            // A non-null result means still walking to the main builder. Null means the hand-over
            // ended or was given up, and askedMain is set in both cases.
            IAIState walking = askMainBuilder(ai, colony, missing, now);
            if (walking != null) return walking;
            missing = missingForQueue(); // the hand-over may have covered us
        }
        if (!missing.isEmpty()) {
            Optional<IBuilding> hut = CoopRegistry.mainHut(colony, site);
            if (hut.isEmpty()) {
                // The cells are dropped without retryLater; the helper idles and the next fetch
                // plans a new batch.
                queue.clear(); // no storage at hand
                activity = Activity.IDLE;
                ai.cc$setDelay(IDLE_WAIT);
                return CoopAIState.COOP_HELP;
            }
            IItemHandler from = hut.get().getItemHandlerCap();
            // Only walk to the hut if it holds any of the missing items.
            boolean worthTrip = from != null && MaterialShare.hasAny(from, missing);
            // A skipped trip still runs take below from where the helper stands; with none of the
            // items there, its noneThere result fills lacks, so those cells leave the plan for a
            // while.
            if (worthTrip) {
                // A false result means still walking; the next tick reruns fetch, including
                // dropBuilt and the missing list.
                if (!ai.cc$walkToBuilding(hut.get())) {
                    activity = Activity.WALK;
                    return CoopAIState.COOP_HELP;
                }
                // Counted once, on arrival.
                ++trips;
            } else {
                ++tripsSkipped;
            }
            ItemStack lacking = ItemStack.EMPTY;
            if (from != null) {
                // At the hut anyway: leave what the batch does not need.
                if (worthTrip) {
                    // Excess borrowed items and debris are only dropped on a real visit, where the
                    // helper stands at the hut.
                    depositExcess(from);
                    if (Config.AI_BUILDER_DROP_JUNK.get()) {
                        debrisLeft += MaterialShare.depositAllBut(handler.getInventory(), from, tripKeeps());
                    }
                }
                // Items taken are recorded as borrowed so they can be handed back. Items not in
                // the hut and items kept back for the main builder are only counted and remembered
                // below.
                MaterialShare.Outcome o = MaterialShare.take(from, handler.getInventory(), missing, MIN_FREE_SLOTS);
                borrowed.addAll(o.taken());
                hutEmpty += o.noneThere().size();
                keptForMain += o.keptBack().size();
                // Name an item the main builder does not carry either.
                for (ItemStack none : o.noneThere()) {
                    // The first missing item the main builder does not carry either is named in
                    // the waiting message; if the main builder carries all of them, lacking stays
                    // empty and no message is sent.
                    if (!mainCarries(colony, none)) { lacking = none; break; }
                }
                // Remember what we could not get, so the planner skips cells needing it for a while.
                for (ItemStack need : o.noneThere()) {
                    // Stored with count 1, because the plan only compares item and components.
                    // Example: at now 5000 the entry lasts until 5600.
                    lacks.add(new Lack(need.copyWithCount(1), now + LACK_MEMORY_TICKS));
                }
                for (ItemStack need : o.keptBack()) {
                    lacks.add(new Lack(need.copyWithCount(1), now + LACK_MEMORY_TICKS));
                }
            }
            // Cells that still cannot be done with what we carry go back to the site.
            queue.removeIf(c -> {
                // Any cell whose needs are not all carried goes back to the site, which keeps the
                // batch to cells the helper can finish.
                if (handler.hasRequiredItems(needs(c))) return false;
                ++setAsideForItems;
                site.retryLater(c, now);
                return true;
            });
            // Nothing buildable is left: with a named item, wait and ask the player; otherwise
            // just idle.
            if (queue.isEmpty()) {
                if (lacking.isEmpty()) {
                    CoopRegistry.setWaitingForItems(ai.cc$citizen(), false);
                    activity = Activity.IDLE;
                } else {
                    waitForItems(ai.cc$citizen(), colony, lacking);
                    activity = Activity.WAIT;
                }
                ai.cc$setDelay(IDLE_WAIT);
                return CoopAIState.COOP_HELP;
            }
        }
        // Every queued cell is covered. askedMain is cleared so a later fetch of this same batch
        // may ask again.
        CoopRegistry.setWaitingForItems(ai.cc$citizen(), false);
        askedMain = false;
        phase = Phase.MOVE;
        return CoopAIState.COOP_HELP;
    }

    /** Plan a batch of cells, leaving out cells that need an item we recently could not get. */
    private List<PlanCell> plan(int citizenId, long now) {
        // Expired entries go first, so an item with until 5600 is planned again from tick 5600 on.
        lacks.removeIf(l -> l.until() <= now);
        // The planner gets up to CANDIDATES cells and returns at most BATCH. The first predicate
        // tells whether a cell's items are already carried, the second whether it needs a recently
        // lacked item.
        return TripPlanner.plan(site.nextCells(citizenId, CANDIDATES, now),
                c -> handler.hasRequiredItems(needs(c)),
                c -> needs(c).stream()
                        .anyMatch(need -> lacks.stream().anyMatch(l -> ItemStack.isSameItemSameComponents(l.item(), need))),
                BATCH);
    }

    private List<ItemStack> needs(PlanCell c) {
        // BREAK cells cost nothing; place cells ask HelperPlacer using the cell's coordinates.
        return c.kind() == TaskKind.BREAK ? List.of() : HelperPlacer.requiredItems(handler, local(c));
    }

    private int freeSlots() {
        IItemHandler inv = handler.getInventory();
        int free = 0;
        // Only fully empty slots count; a slot with a partial stack is not free.
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).isEmpty()) free++;
        }
        return free;
    }

    /** Clears one block, giving up after MINE_TIMEOUT_TICKS. */
    private IAIState breakStep(ICoopHelperAI ai, PlanCell cell, long now) {
        Level level = ai.cc$worker().level();
        BlockPos world = handler.getProgressPosInWorld(local(cell));
        if (!CoopSite.isBreakable(level, world)) {
            if (level.getBlockState(world).isAir()) site.markDone(cell);
            else site.retryLater(cell, now);
            return nextAfter(ai);
        }
        // Do not break the block a citizen stands on.
        if (!level.getEntitiesOfClass(AbstractEntityCitizen.class, new AABB(world.above())).isEmpty()) {
            // The box is the block space above the target, so a citizen standing on the block
            // stops the break.
            site.retryLater(cell, now);
            return nextAfter(ai);
        }
        // Set on the first mining tick of this cell; nextAfter and work reset it to -1.
        if (mineStart < 0) mineStart = now;
        activity = Activity.BREAK;
        // True once the block is gone, which may take many ticks; until then this method returns
        // COOP_HELP and runs again.
        if (ai.cc$mine(world)) {
            site.markDone(cell);
            ++cleared;
            // The false flag counts a break, as opposed to the true passed for a placement in
            // work.
            CoopRegistry.countWork(ai.cc$citizen().getColony().getID(), site.workOrderId(), false);
            return nextAfter(ai);
        }
        // Example: mining began at 1000, so at 1400 the cell goes back to the site and the helper
        // moves on.
        if (now - mineStart >= MINE_TIMEOUT_TICKS) {
            ++stuck;
            return giveUpBreak(ai, cell, now);
        }
        return CoopAIState.COOP_HELP;
    }

    /** Puts the BREAK cell back, and the place cell waiting behind it at the same spot too. */
    private IAIState giveUpBreak(ICoopHelperAI ai, PlanCell cell, long now) {
        site.retryLater(cell, now);
        PlanCell after = queue.stream().skip(1).findFirst().orElse(null);
        if (after != null && after.kind() != TaskKind.BREAK
                && after.x() == cell.x() && after.y() == cell.y() && after.z() == cell.z()) {
            queue.remove(after);
            site.retryLater(after, now);
        }
        return nextAfter(ai);
    }

    /** Leaves what the batch does not need at the hut. Returns a state while still walking. */
    @Nullable
    private IAIState leaveDebris(ICoopHelperAI ai, IColony colony) {
        // Without hut storage the attempt counts as made, so fetch does not come back here for
        // this batch.
        Optional<IBuilding> hut = CoopRegistry.mainHut(colony, site);
        IItemHandler to = hut.map(IItemHandlerCapProvider::getItemHandlerCap).orElse(null);
        if (to == null) {
            debrisTried = true;
            return null;
        }
        if (!ai.cc$walkToBuilding(hut.get())) {
            activity = Activity.WALK;
            return CoopAIState.COOP_HELP;
        }
        // Everything that tripKeeps rejects is moved into the hut.
        debrisLeft += MaterialShare.depositAllBut(handler.getInventory(), to, tripKeeps());
        debrisTried = true;
        return null;
    }

    /** What stays in the bag: tools, food, what the batch needs and what was borrowed. */
    private Predicate<ItemStack> tripKeeps() {
        // The needed list is a snapshot of the queue at call time; borrowed is read when the
        // predicate runs. Damageable items such as tools count as kept, and so does food.
        List<ItemStack> needed = new ArrayList<>();
        for (PlanCell c : queue) for (ItemStack s : needs(c)) merge(needed, s);
        return s -> s.isDamageableItem() || s.has(DataComponents.FOOD)
                || needed.stream().anyMatch(n -> ItemStack.isSameItemSameComponents(n, s))
                || borrowed.stream().anyMatch(b -> ItemStack.isSameItemSameComponents(b, s));
    }

    /** Takes missing items from the main builder, walking to it first. Returns a state while still walking. */
    @Nullable
    private IAIState askMainBuilder(ICoopHelperAI ai, IColony colony, List<ItemStack> missing, long now) {
        // The main builder is the first citizen assigned to the main hut.
        Optional<ICitizenData> mainData = CoopRegistry.mainHut(colony, site)
                .flatMap(b -> b.getAllAssignedCitizen().stream().findFirst());
        Optional<AbstractEntityCitizen> main = mainData.flatMap(ICitizenData::getEntity);
        AbstractEntityCitizen worker = ai.cc$worker();
        // Only a loaded entity in the same level that holds some missing item, in its inventory or
        // its travelling chest, is walked to; otherwise the main builder counts as asked and the
        // hut is tried next.
        if (!main.isEmpty() && main.get().level() == worker.level() && mainHasAny(mainData.get(), main.get(), missing)) {
            BlockPos at = main.get().blockPosition();
            // Only re-aim when the main builder has moved away from the spot.
            if (handoffAt == null || handoffAt.distSqr(at) > HANDOFF_REACH * HANDOFF_REACH) handoffAt = at;
            // Set once per hand-over attempt, so the timeout measures the whole walk even when the
            // target is re-aimed.
            if (handoffStart < 0) handoffStart = now;
            // Within 5 blocks the hand-over happens at once; otherwise walkToPos returns false
            // while the walk goes on.
            if (main.get().distanceTo(worker) > 5.0F && !ai.cc$walkToPos(handoffAt)) {
                // Example: a main builder 20 blocks away uses the floor of 48; one 60 blocks away
                // uses 60.
                double far = Math.max(HANDOFF_RANGE, main.get().distanceTo(worker));
                // On timeout the hand-over is given up and fetch goes on to the hut in the same
                // tick.
                if (ItemShare.walkTimedOut(handoffStart, now, ItemShare.walkLimit(far))) return endHandoff();
                activity = Activity.WALK;
                return CoopAIState.COOP_HELP;
            }
            // Taken items are recorded as borrowed and later handed back to the hut, not to the
            // main builder.
            MaterialShare.Outcome o = MaterialShare.take(mainData.get().getInventory(), handler.getInventory(), missing,
                    MIN_FREE_SLOTS);
            borrowed.addAll(o.taken());
            fromMain += o.takenCount();
            // Then the chest the main builder travels with, if any.
            IItemHandler chest = packChest(main.get());
            if (chest != null) {
                // Recomputed after the first take, so the chest is only asked for what is still
                // missing.
                List<ItemStack> still = missingForQueue();
                if (!still.isEmpty()) {
                    MaterialShare.Outcome c = MaterialShare.take(chest, handler.getInventory(), still, MIN_FREE_SLOTS);
                    borrowed.addAll(c.taken());
                    fromMain += c.takenCount();
                }
            }
            ++handoffs;
            return endHandoff();
        }
        return endHandoff();
    }

    /** Ends a hand-over, done, given up or not possible: the main counts as asked and the walk is forgotten. */
    @Nullable
    private IAIState endHandoff() {
        askedMain = true;
        handoffAt = null;
        handoffStart = -1;
        return null;
    }

    @Nullable
    private static IItemHandler packChest(AbstractEntityCitizen main) {
        // Only an EntityCitizen can have a travelling chest; any other entity gives null.
        return main instanceof EntityCitizen ec ? PackTravel.nearbyChest(ec) : null;
    }

    private static boolean mainHasAny(ICitizenData data, AbstractEntityCitizen main, List<ItemStack> missing) {
        IItemHandler chest = packChest(main);
        return MaterialShare.hasAny(data.getInventory(), missing)
                || chest != null && MaterialShare.hasAny(chest, missing);
    }

    /**
     * Any count above zero, in the inventory or the travelling chest, means the main builder
     * carries the item.
     */
    private boolean mainCarries(IColony colony, ItemStack item) {
        Optional<ICitizenData> mainData = CoopRegistry.mainHut(colony, site)
                .flatMap(b -> b.getAllAssignedCitizen().stream().findFirst());
        if (mainData.isEmpty()) return false;
        if (MaterialShare.count(mainData.get().getInventory(), item) > 0) return true;
        IItemHandler chest = mainData.get().getEntity().map(HelperBrain::packChest).orElse(null);
        return chest != null && MaterialShare.count(chest, item) > 0;
    }

    /** Drops cells that are already built or occupied from the queue. */
    private void dropBuilt(ICoopHelperAI ai) {
        // Occupied place cells are put back for 2400 ticks; finished cells are marked done. The
        // occupied check comes first, so an occupied cell is never marked done here.
        Level level = ai.cc$worker().level();
        long now = level.getGameTime();
        queue.removeIf(c -> {
            if (c.kind() != TaskKind.BREAK && HelperPlacer.isOccupied(handler, local(c))) {
                ++occupied;
                logBlocked(ai, c, "seen from afar");
                site.retryLater(c, now, CoopSite.OCCUPIED_RETRY_TICKS);
                return true;
            }
            // A BREAK cell is finished when its block is air; a place cell asks HelperPlacer.
            boolean finished = c.kind() == TaskKind.BREAK
                    ? level.getBlockState(handler.getProgressPosInWorld(local(c))).isAir()
                    : HelperPlacer.isBuilt(handler, local(c));
            if (finished) {
                site.markDone(c);
                ++alreadyDone;
            }
            return finished;
        });
    }

    private IAIState nextAfter(ICoopHelperAI ai) {
        // Removes the head, which is the cell just handled.
        queue.poll();
        mineStart = -1;
        advance(ai);
        return CoopAIState.COOP_HELP;
    }

    /**
     * An empty queue returns to FETCH and clears the main hand; otherwise the next walk starts in
     * this same tick.
     */
    private void advance(ICoopHelperAI ai) {
        if (queue.isEmpty()) {
            phase = Phase.FETCH;
            ai.cc$worker().setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            return;
        }
        // Start walking right away, but keep this tick's activity.
        Activity doing = activity;
        phase = Phase.MOVE;
        move(ai, ai.cc$worker().level().getGameTime());
        activity = doing;
    }

    private void waitForItems(ICitizenData citizen, IColony colony, ItemStack lacking) {
        // The flag is set even without an item; the chat message needs one.
        CoopRegistry.setWaitingForItems(citizen, true);
        if (lacking.isEmpty()) return;
        // The inquiry names the item and the main builder; the reply uses the same key without
        // arguments.
        Component inquiry = Component.translatable(WAITING_KEY,
                lacking.getHoverName(), CoopRegistry.mainName(colony, site));
        citizen.triggerInteraction(new StandardInteraction(inquiry,
                Component.translatable(WAITING_KEY), ChatPriority.CHITCHAT));
    }

    /** What the queued cells need beyond what we carry. */
    private List<ItemStack> missingForQueue() {
        List<ItemStack> total = new ArrayList<>();
        for (PlanCell c : queue) for (ItemStack s : needs(c)) merge(total, s);
        List<ItemStack> missing = new ArrayList<>();
        for (ItemStack t : total) {
            int lack = t.getCount() - handler.count(t);
            if (lack > 0) missing.add(t.copyWithCount(lack));
        }
        return missing;
    }

    /**
     * Adds to an existing stack of the same item and components; otherwise adds a copy, so growing
     * it never changes the caller's stack.
     */
    private static void merge(List<ItemStack> list, ItemStack s) {
        for (ItemStack t : list) {
            if (ItemStack.isSameItemSameComponents(t, s)) {
                t.grow(s.getCount());
                return;
            }
        }
        list.add(s.copy());
    }

    /** How long cells needing an item we could not get are left out of the plan. */
    public static final long LACK_MEMORY_TICKS = 600;

    /** Below this many free slots, debris is left at the hut first. */
    public static final int MIN_FREE_SLOTS = 3;

    public static final String WAITING_KEY = "albevo.coop.waiting_items";

    /**
     * Lower bound on the distance used for the hand-over walk limit.
     */
    private static final int HANDOFF_RANGE = 48;

    /**
     * How far, in blocks, the main builder may move before the hand-over target is re-aimed.
     */
    private static final int HANDOFF_REACH = 4;

    /** Whether the last report was an idle one, so idle minutes are logged only once in a row. */
    private boolean reportedIdle;

    /**
     * Walks to the queue head. A fresh walk first drops finished cells and moves a cell in reach
     * to the front. Arrival switches to WORK; an unreachable target or a timeout puts back every
     * cell at that spot.
     */
    private IAIState move(final ICoopHelperAI ai, final long now) {
        // After a gap between two move ticks the walk did not run, so its clock restarts.
        if (walkStart >= 0 && lastMove >= 0 && now - lastMove > HOLD_GAP) walkStart = now;
        // Recorded on every move call, including the ones from advance. Example: lastMove 1000 and
        // now 1100 is a gap over 60, so the walk clock restarts at 1100.
        lastMove = now;
        // Only a fresh walk reorders the queue; a walk in progress keeps its target.
        if (walkStart < 0) { // a fresh walk: drop finished cells, then pick one in reach
            dropBuilt(ai);
            BlockPos at = ai.cc$worker().blockPosition();
            PlanCell close = Reach.pickInReach(queue,
                    c -> { BlockPos w = handler.getProgressPosInWorld(local(c)); return new int[] { w.getX(), w.getY(), w.getZ() }; },
                    at.getX(), at.getY(), at.getZ());
            // The chosen cell is moved to the front only if it is not already the head.
            if (close != null && close != queue.peek()) { queue.remove(close); queue.addFirst(close); }
        }
        PlanCell next = queue.peek();
        // Nothing left to walk to: clear the walk and fetch a new batch.
        if (next == null) { walkStart = -1; phase = Phase.FETCH; return CoopAIState.COOP_HELP; }

        BlockPos target = handler.getProgressPosInWorld(local(next));
        if (walkStart < 0) {
            walkStart = now;
            // The limit comes from the straight distance; a distSqr of 100 gives 10 blocks.
            walkLimit = ItemShare.walkLimit(Math.sqrt(ai.cc$worker().blockPosition().distSqr(target)));
        }
        WalkResult walk = ai.cc$walkToSite(target, site.anchor());
        if (walk == WalkResult.ARRIVED) {
            // The next tick runs work on this cell.
            walkStart = -1; phase = Phase.WORK;
        } else if (walk == WalkResult.UNREACHABLE) {
            // Every cell at the same spot as the head goes back to the site, because their walks
            // would fail for the same reason.
            ++unreachable;
            // Drop cells at the same spot too, their walk fails for the same reason.
            queue.removeIf(c -> {
                if (TripPlanner.sameSpot(next, c)) { site.retryLater(c, now); return true; }
                return false;
            });
            ++stuck; walkStart = -1;
            // Falls back to FETCH only if nothing is left; otherwise the next move call starts a
            // fresh walk.
            if (queue.isEmpty()) phase = Phase.FETCH;
        } else if (ItemShare.walkTimedOut(walkStart, now, walkLimit)) {
            // Counted separately from unreachable; both also raise stuck.
            ++walkTimeouts;
            if (Config.DEBUG_LOGGING.get())
                AlbeVo.LOGGER.info("Co-op helper {}: gave up walking to {} after {}t, standing at {}",
                        ai.cc$citizen().getName(), target.toShortString(), (now - walkStart),
                        ai.cc$worker().blockPosition().toShortString());
            queue.removeIf(c -> { // drop cells at the same spot too, see above
                if (TripPlanner.sameSpot(next, c)) { site.retryLater(c, now); return true; }
                return false;
            });
            ++stuck; walkStart = -1;
            if (queue.isEmpty()) phase = Phase.FETCH;
        } else activity = Activity.WALK;
        return CoopAIState.COOP_HELP;
    }

    /** A gap between two move ticks longer than this restarts the walk clock. */
    private static final long HOLD_GAP = 60;
    /**
     * Game time of the previous move call, -1 until the first.
     */
    private long lastMove = -1;

    /** Hands borrowed items the batch no longer needs back to the hut. */
    private void depositExcess(IItemHandler hut) {
        // Example: borrowed 10 stone, 12 carried, queue needs 5, so extra is min(10, 7) = 7 stone
        // moved to the hut. The borrowed entry shrinks by the amount that actually left the
        // inventory.
        List<ItemStack> needed = new ArrayList<>();
        for (PlanCell c : queue) for (ItemStack s : needs(c)) merge(needed, s);
        for (ItemStack b : borrowed) {
            int need = needed.stream()
                    .filter(n -> ItemStack.isSameItemSameComponents(n, b))
                    .mapToInt(ItemStack::getCount).sum();
            int extra = Math.min(b.getCount(), handler.count(b) - need);
            if (extra <= 0) continue;
            int before = handler.count(b);
            InventoryUtils.transferItemStackIntoNextFreeSlotFromItemHandler(
                    handler.getInventory(), s -> ItemStack.isSameItemSameComponents(s, b), extra, hut);
            b.shrink(before - handler.count(b)); // only count what really arrived
        }
        // Entries emptied by the deposit are dropped so later loops skip them.
        borrowed.removeIf(ItemStack::isEmpty);
    }

    /**
     * A BREAK head is handed to breakStep and stays queued until it ends. A place cell is polled
     * first and its outcome decides whether it is done, retried, or put back behind a BREAK cell.
     */
    private IAIState work(final ICoopHelperAI ai, final long now) {
        PlanCell head = queue.peek();
        if (head == null) {
            phase = Phase.FETCH;
            return CoopAIState.COOP_HELP;
        }
        if (head.kind() == TaskKind.BREAK) return breakStep(ai, head, now);
        mineStart = -1;
        PlanCell cell = queue.poll();
        BlockPos local = local(cell);
        // Read before placing because payBack below needs the cost of the block that was placed.
        List<ItemStack> needed = needs(cell); // before placing: what this block costs
        switch (HelperPlacer.placeAt(handler, local)) {
            case PLACED -> {
                site.markDone(cell);
                ++placed;
                CoopRegistry.countWork(ai.cc$citizen().getColony().getID(), site.workOrderId(), true);
                activity = Activity.PLACE;
                // Used items no longer count as borrowed.
                for (ItemStack used : needed) payBack(used);
                // The placement delay paces placements; the next tick comes after it.
                ai.cc$setDelay(ai.cc$placeDelay());
            }
            case ALREADY_DONE -> { ++alreadyDone; site.markDone(cell); }
            // Retried by the site later; this batch goes on without it.
            case MISSING_ITEMS -> { ++missingItems; site.retryLater(cell, now); }
            case BREAK_FIRST -> {
                // Something in the way: break it, then place.
                queue.addFirst(cell);
                queue.addFirst(new PlanCell(cell.x(), cell.y(), cell.z(), TaskKind.BREAK));
                phase = Phase.WORK;
                return CoopAIState.COOP_HELP;
            }
            // A blocked cell is put back for 2400 ticks, like occupied cells in dropBuilt.
            case BLOCKED -> { ++blocked; logBlocked(ai, cell, "on arrival"); site.retryLater(cell, now, CoopSite.OCCUPIED_RETRY_TICKS); }
            case FAILED -> { ++failed; site.retryLater(cell, now); }
            default -> { }
        }
        // Every outcome except BREAK_FIRST moves on, which may start the next walk in this tick.
        advance(ai);
        return CoopAIState.COOP_HELP;
    }

    /** Logs a blocked cell, at most five times per report. */
    private void logBlocked(ICoopHelperAI ai, PlanCell c, String when) {
        // At most five lines per report window; report resets blockedLogged.
        if (!Config.DEBUG_LOGGING.get() || blockedLogged >= 5) return;
        ++blockedLogged;
        AlbeVo.LOGGER.info("Co-op helper {}: cell in the way ({}): {}",
                ai.cc$citizen().getName(), when, HelperPlacer.describe(handler, local(c)));
    }

    /** Used items no longer count as borrowed. */
    private void payBack(ItemStack used) {
        // Example: placing used 1 stone and borrowed holds stone 3, which becomes stone 2. Items
        // not in borrowed came from the helper's own stock and change nothing.
        int left = used.getCount();
        for (ItemStack b : borrowed) {
            if (left <= 0) break;
            if (!ItemStack.isSameItemSameComponents(b, used)) continue;
            int take = Math.min(left, b.getCount());
            b.shrink(take);
            left -= take;
        }
        borrowed.removeIf(ItemStack::isEmpty);
    }

    /**
     * Hands borrowed items back to the main builder's hut.
     * Returns true when done (or nothing to return), false while still walking.
     */
    private boolean returnBorrowed(ICoopHelperAI ai, IColony colony) {
        // With nothing borrowed the helper can go on at once, without walking.
        if (borrowed.isEmpty()) return true;
        Optional<IBuilding> hut = CoopRegistry.mainHut(colony, site);
        IItemHandler to = hut.map(IItemHandlerCapProvider::getItemHandlerCap).orElse(null);
        // Without hut storage this counts as done; the borrowed entries stay until reset clears
        // them.
        if (to == null) return true;
        if (!ai.cc$walkToBuilding(hut.get())) return false;
        // Each entry is moved by its recorded amount, matched by item and components.
        for (ItemStack owed : borrowed) {
            InventoryUtils.transferItemStackIntoNextFreeSlotFromItemHandler(handler.getInventory(),
                    s -> ItemStack.isSameItemSameComponents(s, owed), owed.getCount(), to);
        }
        borrowed.clear();
        return true;
    }

    private void report(ICitizenData citizen, long now) {
        // The first call only starts the window.
        if (reportFrom < 0) { reportFrom = now; return; }
        if (now - reportFrom < REPORT_TICKS) return;
        // Idle stretches are only reported once in a row.
        boolean idle = placed + cleared + trips + stuck + missingItems + blocked
                + failed + unreachable + walkTimeouts + handoffs == 0;
        // Example: two idle windows in a row log only the first; any activity in between logs the
        // next one again.
        boolean repeat = idle && reportedIdle;
        reportedIdle = idle;
        // When nothing is logged, the registry's outside buffer is drained anyway so it cannot
        // keep growing.
        if (Config.DEBUG_LOGGING.get() && site != null && !repeat) AlbeVo.LOGGER.info(
                "Co-op helper {} (site {}): placed {}, cleared {}, trips {}, unreachable {} | "
                + "walking {}t, placing {}t, breaking {}t, no work {}t, waiting for items {}t, other {}t of {}t",
                citizen.getName(), site.workOrderId(), placed, cleared, trips, stuck,
                spent[Activity.WALK.ordinal()], spent[Activity.PLACE.ordinal()],
                spent[Activity.BREAK.ordinal()], spent[Activity.IDLE.ordinal()],
                spent[Activity.WAIT.ordinal()], spent[Activity.OTHER.ordinal()], (now - reportFrom));
        else CoopRegistry.drainOutside(citizen); // never let the buffer grow
        // The detailed outcome lines follow the same condition as the summary line.
        if (Config.DEBUG_LOGGING.get() && site != null && !repeat) {
            String outside = CoopRegistry.drainOutside(citizen);
            if (!outside.isEmpty()) AlbeVo.LOGGER.info("Co-op helper {} outside co-op (citizen AI / job AI, ticks): {}", citizen.getName(), outside);
            AlbeVo.LOGGER.info(
                    "Co-op helper {} outcomes: cells already done {}, missing items {}, blocked {} "
                    + "(seen from afar {}), failed {} | walks unreachable {}, timed out {} | "
                    + "from the main builder: {} hand-overs, {} items | debris left at the hut {} | "
                    + "hut trips skipped {} | at the hut: items none there {}, kept for the main builder {}, cells set aside for items {}",
                    citizen.getName(), alreadyDone, missingItems, blocked, occupied, failed,
                    unreachable, walkTimeouts, handoffs, fromMain, debrisLeft, tripsSkipped, hutEmpty, keptForMain, setAsideForItems);
        }
        // Starts a new window and zeroes every counter and the time per activity.
        reportFrom = now;
        placed = 0; cleared = 0; trips = 0; stuck = 0;
        alreadyDone = 0; missingItems = 0; blocked = 0; occupied = 0; blockedLogged = 0; failed = 0; unreachable = 0; walkTimeouts = 0;
        hutEmpty = 0; keptForMain = 0; setAsideForItems = 0; handoffs = 0; debrisLeft = 0; tripsSkipped = 0; fromMain = 0;
        Arrays.fill(spent, 0L);
    }

    /**
     * Turns a cell's coordinates into a BlockPos in the handler's own coordinates;
     * getProgressPosInWorld converts them to world positions.
     */
    private static BlockPos local(PlanCell c) { return new BlockPos(c.x(), c.y(), c.z()); }
}
