/*
 * Extends the deliveryman AI around its deliver, pickup and dump states. At the start of deliver
 * or pickup it records the current task id, and at each step's end it may jump straight to the
 * state for a newly current task. Before delivering it pulls matching items from a nearby pack
 * chest, and after dumping it empties that chest into a close warehouse. When a delivery to a
 * colony factory completes, it takes the factory's unneeded items and switches to dumping. The
 * unique fields carry state from HEAD injections to RETURN injections and are cleared on every
 * return.
 */
package com.albevo.mixin;

import com.albevo.Config;
import com.albevo.building.IColonyFactory;
import com.albevo.horse.PackCargo;
import com.albevo.horse.PackTravel;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.IDeliverymanRequestable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingDeliveryman;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.colony.requestsystem.requests.StandardRequests;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Changes to the deliveryman's routine:
 *
 * <ul>
 *   <li>When enabled in the config, a finished step goes straight to the state
 *       of the next task instead of back to the decision state.</li>
 *   <li>A nearby pack chest is unloaded into the inventory for deliveries and
 *       into the warehouse after dumping.</li>
 *   <li>After a delivery to an {@link IColonyFactory}, the factory's output is
 *       picked up.</li>
 * </ul>
 */
@Mixin(value = EntityAIWorkDeliveryman.class, remap = false)
public abstract class EntityAIWorkDeliverymanMixin extends AbstractEntityAIInteract<JobDeliveryman, BuildingDeliveryman> {

    protected EntityAIWorkDeliverymanMixin(JobDeliveryman job) {
        super(job);
    }

    /**
     * This shadows the target's capacity check. The body never runs, because Mixin links calls to
     * the real method.
     */
    @Shadow
    private boolean cannotHoldMoreItems() {
        throw new AssertionError();
    }

    /**
     * Holds the id of a factory delivery, recorded at the start of deliver. It is paired with
     * cc$deliveryFactory, and both stay null when the target is not a factory.
     */
    @Unique
    @Nullable
    private IToken<?> cc$deliveryToken;

    @Unique
    @Nullable
    private IBuilding cc$deliveryFactory;

    /**
     * Holds the task id that was current when deliver or pickup began. Dump does not set it and
     * cc$quickNextTask clears it at every return it reaches, so at a dump's end a current task
     * counts as new unless a deliver or pickup began with it.
     */
    @Unique
    @Nullable
    private IToken<?> cc$stepTask;

    /**
     * Runs at the head of both deliver and pickup. When there is no task, it records null.
     */
    @Inject(method = {"deliver", "pickup"}, at = @At("HEAD"))
    private void cc$rememberStepTask(CallbackInfoReturnable<IAIState> cir) {
        IRequest<? extends IDeliverymanRequestable> task = this.job.getCurrentTask();
        this.cc$stepTask = task == null ? null : task.getId();
    }

    @Unique
    private IAIState cc$nextState(IRequest<? extends IDeliverymanRequestable> task) {
        // A delivery request goes to PREPARE_DELIVERY when the inventory is empty, and to DUMPING
        // otherwise. Any other task goes to PICKUP.
        if (task instanceof StandardRequests.DeliveryRequest) {
            return this.worker.getInventoryCitizen().isEmpty() ? AIWorkerState.PREPARE_DELIVERY : AIWorkerState.DUMPING;
        }
        return AIWorkerState.PICKUP;
    }

    /** Moves items for all deliveries to the same destination from a nearby pack chest into the inventory. */
    @Inject(method = "deliver", at = @At("HEAD"))
    private void cc$unpackForDelivery(CallbackInfoReturnable<IAIState> cir) {
        // The chest lookup needs an EntityCitizen, so other worker types skip unpacking.
        if (!(this.worker instanceof EntityCitizen citizen)) {
            return;
        }

        IItemHandler chest = PackTravel.nearbyChest(citizen);
        IRequest<? extends IDeliverymanRequestable> task = this.job.getCurrentTask();
        // Unpacking needs both a nearby chest and a current delivery request.
        if (chest == null || !(task instanceof StandardRequests.DeliveryRequest)) {
            return;
        }

        // For each stop sharing the current task's destination, its requested item is unloaded.
        // Matching compares the item and its components but not the count, and PackCargo.unload
        // decides how much moves.
        for (IRequest<? extends Delivery> stop : this.job.getTaskListWithSameDestination(task)) {
            ItemStack want = stop.getRequest().getStack();
            PackCargo.unload(chest, this.worker.getInventoryCitizen(), s -> ItemStack.isSameItemSameComponents(s, want));
        }
    }

    /** After dumping, empties a nearby pack chest into the warehouse if it is close enough. */
    @Inject(method = "dump", at = @At("RETURN"))
    private void cc$dumpPack(CallbackInfoReturnable<IAIState> cir) {
        // Acts only on a dump that ended in START_WORKING, and only for an EntityCitizen worker.
        if (cir.getReturnValue() != AIWorkerState.START_WORKING || !(this.worker instanceof EntityCitizen citizen)) {
            return;
        }

        IItemHandler chest = PackTravel.nearbyChest(citizen);
        IBuilding warehouse = this.job.findWareHouse();
        // Example: a worker 10 blocks away along one axis has a squared distance of 100, within
        // 144, so it unloads. At 13 blocks the squared distance is 169, and nothing moves.
        if (chest == null || warehouse == null
                || warehouse.getItemHandlerCap() == null
                || this.worker.blockPosition().distSqr(warehouse.getPosition()) > 12.0 * 12.0) {
            return;
        }

        // The filter accepts every stack in the chest.
        PackCargo.unload(chest, warehouse.getItemHandlerCap(), s -> true);
    }

    /** Remembers the current delivery when its target is a colony factory. */
    @Inject(method = "deliver", at = @At("HEAD"))
    private void cc$rememberFactory(CallbackInfoReturnable<IAIState> cir) {
        // Clears the fields first, so a delivery to a non-factory target never reuses the previous
        // delivery's factory.
        this.cc$deliveryToken = null;
        this.cc$deliveryFactory = null;
        IRequest<? extends IDeliverymanRequestable> task = this.job.getCurrentTask();
        if (task == null || !(task.getRequest() instanceof Delivery delivery)) {
            return;
        }
        // Looks the target up by the delivery's in-dimension location. If no building is there the
        // result is null, which is not a factory.
        IBuilding target = this.building.getColony().getServerBuildingManager()
                .getBuilding(delivery.getTarget().getInDimensionLocation());
        if (target instanceof IColonyFactory) {
            this.cc$deliveryToken = task.getId();
            this.cc$deliveryFactory = target;
        }
    }

    /**
     * Once the delivery to a factory is done, takes the factory's output and
     * goes dumping if anything was taken.
     */
    @Inject(method = "deliver", at = @At("RETURN"), cancellable = true)
    private void cc$pickUpFactoryOutput(CallbackInfoReturnable<IAIState> cir) {
        // Both fields are read and cleared at every return, so a factory pickup is tried at most
        // once per recorded delivery.
        IBuilding factory = this.cc$deliveryFactory;
        IToken<?> token = this.cc$deliveryToken;
        this.cc$deliveryFactory = null;
        this.cc$deliveryToken = null;
        // A DELIVERY result means the deliver state continues, so nothing is taken on this return.
        if (factory == null || token == null || cir.getReturnValue() == AIWorkerState.DELIVERY) {
            return;
        }
        IRequest<? extends IDeliverymanRequestable> currentTask = this.job.getCurrentTask();
        if (currentTask != null && token.equals(currentTask.getId())) {
            // The delivery task is still current, so it isn't finished yet.
            return;
        }
        // The state switches to DUMPING only when at least one item moved; otherwise deliver's own
        // result stands.
        if (this.cc$takeOutput(factory) > 0) {
            cir.setReturnValue(AIWorkerState.DUMPING);
        }
    }

    /** Moves items the factory doesn't need into the courier's inventory; returns the number moved. */
    @Unique
    private int cc$takeOutput(IBuilding factory) {
        // A factory without an item handler yields nothing.
        IItemHandler from = factory.getItemHandlerCap();
        if (from == null) {
            return 0;
        }
        IItemHandler inventory = this.worker.getInventoryCitizen();
        // The same list goes to every workerRequiresItem call in this pass.
        List<ItemStorage> kept = new ArrayList<>();
        int moved = 0;
        // The loop stops as soon as the courier cannot hold more items or the inventory has no
        // open slot left.
        for (int i = 0; i < from.getSlots() && !this.cannotHoldMoreItems() && InventoryUtils.openSlotCount(inventory) > 0; i++) {
            ItemStack stack = from.getStackInSlot(i);
            if (stack.isEmpty()) {
                continue;
            }
            // A positive amount is the count to extract from this slot. Zero or less skips the
            // slot.
            int amount = EntityAIWorkDeliveryman.workerRequiresItem(factory, stack, kept);
            if (amount <= 0) {
                continue;
            }
            // This extraction is real, not simulated. The handler may hand back fewer items than
            // asked, or none.
            ItemStack taken = from.extractItem(i, amount, false);
            if (taken.isEmpty()) {
                continue;
            }
            // Whatever did not fit comes back as rest, and moved counts only what landed. Example:
            // 40 are taken and 32 fit, so rest is 8 and moved grows by 32.
            ItemStack rest = InventoryUtils.transferItemStackIntoNextBestSlotInItemHandlerWithResult(taken, inventory);
            moved += taken.getCount() - rest.getCount();
            if (!rest.isEmpty()) {
                // The leftover goes back into its slot, and anything that slot refuses goes into
                // the factory's next best slot. The loop then ends, because the inventory took
                // less than it was offered.
                InventoryUtils.transferItemStackIntoNextBestSlotInItemHandler(from.insertItem(i, rest, false), from);
                break;
            }
        }
        if (moved > 0) {
            // The factory is marked dirty only when something left it.
            factory.markDirty();
        }
        return moved;
    }

    /**
     * When a step ends in {@code START_WORKING} while a different task than the
     * one at the step's start is current and a warehouse exists, returns the
     * state for that task directly. Declared last: hooks at one return run in
     * declaration order, and a changed answer returns at once, so the pack
     * unloading and the factory pickup must come first.
     */
    @Inject(method = {"deliver", "pickup", "dump"}, at = @At("RETURN"), cancellable = true)
    private void cc$quickNextTask(CallbackInfoReturnable<IAIState> cir) {
        // Reads and clears the recorded id first, so it never carries into a later step, even when
        // the config is off.
        IToken<?> before = this.cc$stepTask;
        this.cc$stepTask = null;
        // Acts only when the quick-next config is on and the step ended in START_WORKING.
        if (!Config.AI_COURIER_QUICK_NEXT.get() || cir.getReturnValue() != AIWorkerState.START_WORKING) {
            return;
        }

        IRequest<? extends IDeliverymanRequestable> task = this.job.getCurrentTask();
        // With no task or no warehouse, START_WORKING stays in place.
        if (task == null || this.job.findWareHouse() == null) {
            return;
        }

        // If the current task is the one the step started with, the result stays START_WORKING.
        if (before != null && before.equals(task.getId())) {
            return;
        }

        cir.setReturnValue(this.cc$nextState(task));
    }
}
