/*
 * Drives the factory courier as a tick state machine that moves items between the office's item
 * handler and factory buildings. decide picks the next state and stores its choice in the carry or
 * pickupFrom field, which fetch, deliver and collect then read and clear. A missing request or
 * building drops the field and returns to deciding or dumping. The walk helpers return false until
 * the worker arrives, so each step re-enters its own state until then. Carries come from the
 * office building and are sized by CarryPlan, while pickup targets come from the colony's shared
 * set in FactoryCouriers.
 */
package com.albevo.courier;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.albevo.building.BuildingFactoryCourier;
import com.albevo.building.IColonyFactory;
import com.albevo.job.JobFactoryCourier;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory courier: shuttles items between the office and the colony's
 * factories.
 * <ol>
 *   <li>DECIDE — dump a non-empty bag at the office; else serve a carry
 *       the office stockpile can cover; else pick up a factory's output.</li>
 *   <li>FETCH — walk to the office and move the carried items into the
 *       bag.</li>
 *   <li>DELIVER — walk to the factory, insert, record the delivery on the
 *       request and resolve finished carries.</li>
 *   <li>PICKUP — walk to a factory with output, move it into the bag.</li>
 *   <li>DUMPING — walk to the office, empty the bag.</li>
 * </ol>
 * The bag is the worker's own inventory.
 */
public class EntityAIFactoryCourier extends AbstractEntityAIInteract<JobFactoryCourier, BuildingFactoryCourier> {

    /** Idle recheck cadence. */
    private static final int DECIDE_DELAY = 40;
    /**
     * Tick interval for the walking and transfer states, so they are rechecked more often than
     * decide.
     */
    private static final int STEP_DELAY = 5;

    /**
     * Carry chosen by decide for the fetch and deliver states; it is cleared when the trip ends or
     * its request is gone.
     */
    @Nullable
    private BuildingFactoryCourier.Carry carry;
    /**
     * Factory claimed by nextPickup for collect; it has already been removed from the shared
     * waiting set.
     */
    @Nullable
    private BlockPos pickupFrom;

    public EntityAIFactoryCourier(@NotNull JobFactoryCourier job) {
        super(job);
        // Each target pairs a state with its handler and a tick interval, and the intersection
        // casts make the lambdas and method references serializable. IDLE moves straight on to
        // START_WORKING, where decide runs.
        super.registerTargets(
                new AITarget(AIWorkerState.IDLE, (IStateSupplier & Serializable) () -> AIWorkerState.START_WORKING, 1),
                new AITarget(AIWorkerState.START_WORKING, (IStateSupplier & Serializable) this::decide, DECIDE_DELAY),
                new AITarget(AIWorkerState.PREPARE_DELIVERY, (IStateSupplier & Serializable) this::fetch, STEP_DELAY),
                new AITarget(AIWorkerState.DELIVERY, (IStateSupplier & Serializable) this::deliver, STEP_DELAY),
                new AITarget(AIWorkerState.PICKUP, (IStateSupplier & Serializable) this::collect, STEP_DELAY),
                new AITarget(AIWorkerState.DUMPING, (IStateSupplier & Serializable) this::dumpAtOffice, STEP_DELAY));
        worker.setCanPickUpLoot(true);
    }

    @Override
    public Class<BuildingFactoryCourier> getExpectedBuildingClass() {
        return BuildingFactoryCourier.class;
    }

    private IItemHandler bag() {
        return worker.getInventoryCitizen();
    }

    /**
     * Damageable items and food count as the worker's own, so isEmpty ignores them and
     * dumpAtOffice leaves them in the bag.
     */
    private static boolean own(ItemStack s) {
        return s.isDamageableItem() || s.has(DataComponents.FOOD);
    }

    /**
     * True when the bag holds nothing but own items, so a bag holding only a tool and bread counts
     * as empty.
     */
    private static boolean isEmpty(IItemHandler inv) {
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.isEmpty() && !own(s)) return false;
        }
        return true;
    }

    /**
     * Sums the sizes of stacks matching p. A null handler counts as 0, which makes a missing
     * office look like an empty stockpile to CarryPlan.
     */
    private static int count(@Nullable IItemHandler inv, Predicate<ItemStack> p) {
        int n = 0;
        if (inv == null) return n;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.isEmpty() && p.test(s)) n += s.getCount();
        }
        return n;
    }

    // ------------------------------------------------------------------ DECIDE

    private IAIState decide() {
        // Until the office exists and is built, decide runs again every DECIDE_DELAY ticks.
        if (building == null || !building.isBuilt()) {
            return AIWorkerState.START_WORKING;
        }
        // Leftovers are unloaded first, so a fetch or pickup starts with room in the bag.
        if (!isEmpty(bag())) {
            return AIWorkerState.DUMPING;
        }
        carry = readyCarry();
        if (carry != null) {
            return AIWorkerState.PREPARE_DELIVERY;
        }
        pickupFrom = nextPickup();
        if (pickupFrom != null) {
            return AIWorkerState.PICKUP;
        }
        // With nothing to do, the worker waits at the office until the next decision.
        walkToBuilding();
        return AIWorkerState.START_WORKING;
    }

    /** A carry the office stockpile can serve right now; finished carries are resolved. */
    @Nullable
    private BuildingFactoryCourier.Carry readyCarry() {
        IItemHandler office = building.getItemHandlerCap();
        // Iterates over a copy because resolve removes carries from the building's list during the
        // loop.
        for (BuildingFactoryCourier.Carry c : new ArrayList<>(building.carries())) {
            IRequest<? extends IDeliverable> r = building.requestOf(c);
            // Carries whose request the office cannot find are skipped, not resolved.
            if (r == null) {
                continue;
            }
            // A carry with nothing left and no pending intent is resolved here, which marks its
            // request RESOLVED and marks its factory dirty.
            if (CarryPlan.done(c.count(), c.pending())) {
                resolve(c, building.getColony().getServerBuildingManager().getBuilding(c.factory()));
                continue;
            }
            // Only whether take is above zero matters, because fetch recounts what actually moves.
            // Example: a bounded carry of 10 with minimum 4 and only 3 matching items in the
            // office gives 0, so the carry waits.
            int take = CarryPlan.take(c.count(), c.pending(),
                    count(office, r.getRequest()::matches), r.getRequest().getMinimumCount());
            if (take > 0) {
                return c;
            }
        }
        return null;
    }

    private void resolve(BuildingFactoryCourier.Carry c, @Nullable IBuilding factory) {
        // The carry leaves the office's list before the request manager is told, so the next
        // readyCarry pass no longer sees it.
        building.removeCarry(c.request());
        building.getColony().getRequestManager().updateRequestState(c.request(), RequestState.RESOLVED);
        if (factory != null) {
            factory.markDirty(); // that factory's need moved
        }
    }

    @Nullable
    private BlockPos nextPickup() {
        // This is the colony's live shared set, so the removals below change what every courier
        // sees.
        Set<BlockPos> waiting = FactoryCouriers.waitingForPickup(building.getColony());
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Positions that are no longer factories drop out.
        Iterator<BlockPos> it = waiting.iterator();
        while (it.hasNext()) {
            BlockPos p = it.next();
            if (!(building.getColony().getServerBuildingManager().getBuilding(p) instanceof IColonyFactory)) {
                it.remove();
                continue;
            }
            // The nearest factory by squared distance to the worker wins; on a tie the position
            // iterated first is kept.
            double d = p.distSqr(worker.blockPosition());
            if (d < bestDist) {
                best = p;
                bestDist = d;
            }
        }
        if (best != null) {
            // Removing the winner claims it, so other couriers reading the set skip it; the
            // factory must call requestPickup again to be listed.
            waiting.remove(best); // claim while working
        }
        return best;
    }

    // ------------------------------------------------------------------- FETCH

    private IAIState fetch() {
        IRequest<? extends IDeliverable> r = carry == null ? null : building.requestOf(carry);
        if (r == null) {
            carry = null;
            return AIWorkerState.START_WORKING;
        }
        // The worker stays in PREPARE_DELIVERY until it reaches the office.
        if (!walkToBuilding()) {
            return AIWorkerState.PREPARE_DELIVERY;
        }
        IItemHandler office = building.getItemHandlerCap();
        int left = carry.count();
        // Takes matching stacks from the office until the carry's count is covered or the bag
        // fills.
        for (int i = 0; office != null && i < office.getSlots() && left > 0; i++) {
            ItemStack s = office.getStackInSlot(i);
            if (!s.isEmpty() && r.getRequest().matches(s)) {
                ItemStack taken = office.extractItem(i, Math.min(left, s.getCount()), false);
                ItemStack rest = ItemHandlerHelper.insertItemStacked(bag(), taken, false);
                left -= taken.getCount() - rest.getCount();
                // Whatever the bag refused goes back to the office, and the loop stops because the
                // bag is full.
                if (!rest.isEmpty()) {
                    ItemHandlerHelper.insertItemStacked(office, rest, false);
                    break;
                }
            }
        }
        // Example: a carry of 20 with minimum 8 goes ahead if the bag now holds at least 8
        // matching items. With only 5, the worker dumps them and decides again.
        if (count(bag(), r.getRequest()::matches) < Math.min(carry.count(), r.getRequest().getMinimumCount())) {
            // Not enough stock gathered — retry from scratch.
            carry = null;
            return AIWorkerState.DUMPING; // bag may hold leftovers
        }
        return AIWorkerState.DELIVERY;
    }

    // ----------------------------------------------------------------- DELIVER

    private IAIState deliver() {
        IRequest<? extends IDeliverable> r = carry == null ? null : building.requestOf(carry);
        // A vanished request, factory or factory inventory abandons the trip and unloads whatever
        // was fetched.
        IBuilding factory = carry == null ? null
                : building.getColony().getServerBuildingManager().getBuilding(carry.factory());
        if (r == null || factory == null || factory.getItemHandlerCap() == null) {
            carry = null;
            return AIWorkerState.DUMPING;
        }
        if (!walkToBuilding(factory)) {
            return AIWorkerState.DELIVERY;
        }
        IItemHandler to = factory.getItemHandlerCap();
        List<ItemStack> delivered = new ArrayList<>();
        int left = carry.count();
        // At most the carry's count is handed over; extra matching items stay in the bag and are
        // dumped later.
        for (int i = 0; i < bag().getSlots() && left > 0; i++) {
            ItemStack s = bag().getStackInSlot(i);
            if (!s.isEmpty() && r.getRequest().matches(s)) {
                ItemStack out = bag().extractItem(i, Math.min(left, s.getCount()), false);
                ItemStack rest = ItemHandlerHelper.insertItemStacked(to, out, false);
                int n = out.getCount() - rest.getCount();
                if (n > 0) {
                    // Only the amount the factory accepted is recorded, so a partly full factory
                    // yields a partial delivery.
                    delivered.add(out.copyWithCount(n));
                    left -= n;
                }
                if (!rest.isEmpty()) {
                    ItemHandlerHelper.insertItemStacked(bag(), rest, false);
                    break;
                }
            }
        }
        if (!delivered.isEmpty()) {
            r.addDelivery(delivered);
            // carry.count() - left is the number delivered this trip; for example, a carry of 20
            // with 5 refused records 15.
            building.carried(carry.request(), carry.count() - left);
            factory.markDirty();
            // Pending carries stay open for more deliveries and are resolved later by readyCarry
            // once CarryPlan.done holds.
            if (!carry.pending()) {
                resolve(carry, factory);
            }
            if (Config.DEBUG_LOGGING.get()) {
                AlbeVo.LOGGER.info("Factory courier: delivered {} to {}", delivered,
                        factory.getPosition().toShortString());
            }
        }
        carry = null;
        // Runs even when nothing was delivered, since the courier is already standing at the
        // factory.
        takeOutput(factory); // also take the factory's output on the way
        // Refused or picked-up items send the worker back to the office to dump them.
        return isEmpty(bag()) ? AIWorkerState.START_WORKING : AIWorkerState.DUMPING;
    }

    // ----------------------------------------------------------------- PICKUP

    private IAIState collect() {
        IBuilding factory = pickupFrom == null ? null
                : building.getColony().getServerBuildingManager().getBuilding(pickupFrom);
        if (factory == null) {
            pickupFrom = null;
            return AIWorkerState.START_WORKING;
        }
        // The worker stays in PICKUP until it reaches the factory.
        if (!walkToBuilding(factory)) {
            return AIWorkerState.PICKUP;
        }
        takeOutput(factory);
        pickupFrom = null;
        return AIWorkerState.DUMPING;
    }

    /**
     * Moves into the bag what the factory's worker can spare, as decided by
     * the Deliveryman's {@code workerRequiresItem} rule.
     */
    private void takeOutput(IBuilding factory) {
        IItemHandler from = factory.getItemHandlerCap();
        if (from == null) {
            return;
        }
        // The same list is passed for every slot, so workerRequiresItem sees what earlier slots
        // already decided to keep.
        List<ItemStorage> kept = new ArrayList<>(); // exclusions accumulate
        boolean moved = false;
        for (int i = 0; i < from.getSlots(); i++) {
            ItemStack s = from.getStackInSlot(i);
            if (s.isEmpty()) {
                continue;
            }
            int amount = EntityAIWorkDeliveryman.workerRequiresItem(factory, s, kept);
            if (amount > 0) {
                ItemStack taken = from.extractItem(i, amount, false);
                ItemStack rest = ItemHandlerHelper.insertItemStacked(bag(), taken, false);
                moved |= rest.getCount() < taken.getCount();
                // Refused items go back to the factory and the scan stops, since the bag is full.
                if (!rest.isEmpty()) {
                    ItemHandlerHelper.insertItemStacked(from, rest, false);
                    break;
                }
            }
        }
        // The factory is marked dirty only when something actually reached the bag.
        if (moved) {
            factory.markDirty();
        }
    }

    // ----------------------------------------------------------------- DUMPING

    private IAIState dumpAtOffice() {
        if (!walkToBuilding()) {
            return AIWorkerState.DUMPING;
        }
        IItemHandler office = building.getItemHandlerCap();
        if (office != null) {
            for (int i = 0; i < bag().getSlots(); i++) {
                ItemStack s = bag().getStackInSlot(i);
                if (!s.isEmpty() && !own(s)) { // keep own tools and food
                    ItemStack rest = ItemHandlerHelper.insertItemStacked(office,
                            bag().extractItem(i, s.getCount(), false), false);
                    // Anything the office cannot hold stays in the bag. decide then sees a
                    // non-empty bag and returns here to try again.
                    if (!rest.isEmpty()) {
                        ItemHandlerHelper.insertItemStacked(bag(), rest, false);
                    }
                }
            }
            building.markDirty();
        }
        // Waits DECIDE_DELAY ticks before the next decision, even when nothing could be dumped.
        setDelay(DECIDE_DELAY);
        return AIWorkerState.START_WORKING;
    }
}
