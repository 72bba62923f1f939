package com.minecolonies.core.entity.ai.workers.service;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.IDeliverymanRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingDeliveryman;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

// Stand-in for MineColonies's EntityAIWorkDeliveryman: the courier; works its task queue (deliveries from
// the warehouse, pickups to the warehouse) and dumps what it carries at the warehouse.
public class EntityAIWorkDeliveryman extends AbstractEntityAIInteract<JobDeliveryman, BuildingDeliveryman> {
    public EntityAIWorkDeliveryman(final JobDeliveryman job) {
        super(job);
        registerTargets(
            new AITarget(AIWorkerState.IDLE, () -> AIWorkerState.START_WORKING, 1),
            new AITarget(AIWorkerState.START_WORKING, this::decide, 10),
            new AITarget(AIWorkerState.PREPARE_DELIVERY, this::prepareDelivery, 5),
            new AITarget(AIWorkerState.DELIVERY, this::deliver, 5),
            new AITarget(AIWorkerState.PICKUP, this::pickup, 5),
            new AITarget(AIWorkerState.DUMPING, this::dump, 5));
    }

    @Override
    public Class<BuildingDeliveryman> getExpectedBuildingClass() {
        return BuildingDeliveryman.class;
    }

    private IAIState decide() {
        final IRequest<? extends IDeliverymanRequestable> task = job.getCurrentTask();
        if (task == null) {
            return walkToBuilding() ? AIWorkerState.START_WORKING : AIWorkerState.START_WORKING;
        }
        if (task.getRequest() instanceof Delivery) {
            return worker.getInventoryCitizen().isEmpty() ? AIWorkerState.PREPARE_DELIVERY : AIWorkerState.DUMPING;
        }
        return AIWorkerState.PICKUP;
    }

    /** Takes the items of the current delivery from its start (usually the warehouse). */
    private IAIState prepareDelivery() {
        final IRequest<? extends IDeliverymanRequestable> task = job.getCurrentTask();
        if (!(task != null && task.getRequest() instanceof Delivery delivery)) {
            return AIWorkerState.START_WORKING;
        }
        final IBuilding from = job.getColony().getServerBuildingManager().getBuilding(delivery.getStart().getInDimensionLocation());
        if (from == null || from.getItemHandlerCap() == null) {
            return AIWorkerState.START_WORKING;
        }
        if (!walkToBuilding(from)) {
            return AIWorkerState.PREPARE_DELIVERY;
        }
        int left = delivery.getStack().getCount();
        final IItemHandler store = from.getItemHandlerCap();
        for (int i = 0; i < store.getSlots() && left > 0; i++) {
            final ItemStack s = store.getStackInSlot(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, delivery.getStack())) {
                final ItemStack taken = store.extractItem(i, Math.min(left, s.getCount()), false);
                final ItemStack rest = ItemHandlerHelper.insertItemStacked(worker.getInventoryCitizen(), taken, false);
                left -= taken.getCount() - rest.getCount();
                if (!rest.isEmpty()) {
                    store.insertItem(i, rest, false);
                    break;
                }
            }
        }
        from.markDirty();
        return AIWorkerState.DELIVERY;
    }

    /** Brings what the worker carries for the current delivery to its target. */
    protected IAIState deliver() {
        final IRequest<? extends IDeliverymanRequestable> task = job.getCurrentTask();
        if (!(task != null && task.getRequest() instanceof Delivery delivery)) {
            return AIWorkerState.START_WORKING;
        }
        final IBuilding target = job.getColony().getServerBuildingManager().getBuilding(delivery.getTarget().getInDimensionLocation());
        if (target == null || target.getItemHandlerCap() == null) {
            job.getColony().getRequestManager().updateRequestState(task.getId(), RequestState.FAILED);
            job.finishRequest(task.getId());
            return AIWorkerState.DUMPING;
        }
        if (!walkToBuilding(target)) {
            return AIWorkerState.DELIVERY;
        }
        final IItemHandler bag = worker.getInventoryCitizen();
        for (int i = 0; i < bag.getSlots(); i++) {
            final ItemStack s = bag.getStackInSlot(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, delivery.getStack())) {
                final ItemStack rest = ItemHandlerHelper.insertItemStacked(target.getItemHandlerCap(), bag.extractItem(i, s.getCount(), false), false);
                if (!rest.isEmpty()) {
                    bag.insertItem(i, rest, false);
                }
            }
        }
        target.markDirty();
        job.getColony().getRequestManager().updateRequestState(task.getId(), RequestState.RESOLVED);
        job.finishRequest(task.getId());
        incrementActionsDoneAndDecSaturation();
        return worker.getInventoryCitizen().isEmpty() ? AIWorkerState.START_WORKING : AIWorkerState.DUMPING;
    }

    /** Empties the current pickup's building of what it does not keep. */
    protected IAIState pickup() {
        final IRequest<? extends IDeliverymanRequestable> task = job.getCurrentTask();
        if (!(task != null && task.getRequest() instanceof Pickup)) {
            return AIWorkerState.START_WORKING;
        }
        final IBuilding from = job.getColony().getServerBuildingManager().getBuilding(task.getRequester().getLocation().getInDimensionLocation());
        if (from == null || from.getItemHandlerCap() == null) {
            job.getColony().getRequestManager().updateRequestState(task.getId(), RequestState.FAILED);
            job.finishRequest(task.getId());
            return AIWorkerState.START_WORKING;
        }
        if (!walkToBuilding(from)) {
            return AIWorkerState.PICKUP;
        }
        final IItemHandler store = from.getItemHandlerCap();
        final List<ItemStorage> kept = new java.util.ArrayList<>();
        for (int i = 0; i < store.getSlots() && !cannotHoldMoreItems(); i++) {
            final ItemStack s = store.getStackInSlot(i);
            if (s.isEmpty()) {
                continue;
            }
            final int amount = workerRequiresItem(from, s, kept);
            if (amount <= 0) {
                continue;
            }
            final ItemStack taken = store.extractItem(i, amount, false);
            final ItemStack rest = ItemHandlerHelper.insertItemStacked(worker.getInventoryCitizen(), taken, false);
            if (!rest.isEmpty()) {
                store.insertItem(i, rest, false);
                break;
            }
        }
        from.markDirty();
        job.getColony().getRequestManager().updateRequestState(task.getId(), RequestState.RESOLVED);
        job.finishRequest(task.getId());
        incrementActionsDoneAndDecSaturation();
        return AIWorkerState.DUMPING;
    }

    /** Puts what the worker carries into the warehouse. */
    protected IAIState dump() {
        final IBuilding warehouse = job.findWareHouse();
        if (warehouse == null || warehouse.getItemHandlerCap() == null) {
            return AIWorkerState.START_WORKING;
        }
        if (!walkToBuilding(warehouse)) {
            return AIWorkerState.DUMPING;
        }
        final IItemHandler bag = worker.getInventoryCitizen();
        for (int i = 0; i < bag.getSlots(); i++) {
            final ItemStack s = bag.getStackInSlot(i);
            if (s.isEmpty() || s.isDamageableItem() || s.has(net.minecraft.core.component.DataComponents.FOOD)) {
                continue;
            }
            final ItemStack rest = ItemHandlerHelper.insertItemStacked(warehouse.getItemHandlerCap(), bag.extractItem(i, s.getCount(), false), false);
            if (!rest.isEmpty()) {
                bag.insertItem(i, rest, false);
            }
        }
        warehouse.markDirty();
        return AIWorkerState.START_WORKING;
    }

    /** Whether the courier's inventory is full. */
    private boolean cannotHoldMoreItems() {
        final IItemHandler bag = worker.getInventoryCitizen();
        for (int i = 0; i < bag.getSlots(); i++) {
            if (bag.getStackInSlot(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * How many of the stack a courier may take from the building: all of it, less what the building keeps
     * (its keep rules), counting what earlier stacks of the same item already kept ({@code localAlreadyKept}
     * is updated).
     */
    public static int workerRequiresItem(final IBuilding building, final ItemStack stack, final List<ItemStorage> localAlreadyKept) {
        if (!(building instanceof AbstractBuilding b)) {
            return stack.getCount();
        }
        ItemStorage kept = null;
        for (final ItemStorage s : localAlreadyKept) {
            if (ItemStack.isSameItemSameComponents(s.getItemStack(), stack)) {
                kept = s;
                break;
            }
        }
        final int alreadyKept = kept == null ? 0 : kept.getAmount();
        final int keep = Math.min(stack.getCount(), b.buildingRequiresCertainAmountOfItem(stack, alreadyKept));
        if (keep > 0) {
            if (kept == null) {
                kept = new ItemStorage(stack.copyWithCount(1));
                kept.setAmount(0);
                localAlreadyKept.add(kept);
            }
            kept.setAmount(alreadyKept + keep);
        }
        return stack.getCount() - keep;
    }
}
