package com.minecolonies.core.entity.ai.workers;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.pathfinding.navigation.EntityNavigationUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

// Stand-in for MineColonies's AbstractEntityAIBasic: a worker AI tied to its work building; walking,
// requesting items, dumping the inventory at the hut.
public abstract class AbstractEntityAIBasic<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractAISkeleton<J> {
    /** How close counts as arrived for walkToSafePos. */
    protected static final int SAFE_POS_RANGE = 2;

    protected B building;

    protected AbstractEntityAIBasic(final J job) {
        super(job);
        refreshBuilding();
        registerTargets(
            new AITarget(AIWorkerState.INIT, this::init, 1),
            new AITarget(AIWorkerState.INVENTORY_FULL, this::dumpInventory, 10),
            new AITarget(AIWorkerState.PAUSED, () -> AIWorkerState.PAUSED, 20));
    }

    private void refreshBuilding() {
        if (building == null && job.getCitizen() != null) {
            final IBuilding work = job.getCitizen().getWorkBuilding();
            if (getExpectedBuildingClass().isInstance(work)) {
                building = getExpectedBuildingClass().cast(work);
            }
        }
    }

    /** The class of building this AI works at. */
    public abstract Class<B> getExpectedBuildingClass();

    private IAIState init() {
        refreshBuilding();
        return building == null ? AIWorkerState.INIT : AIWorkerState.IDLE;
    }

    @Override
    public void tick() {
        refreshBuilding();
        super.tick();
    }

    public void setDelay(final int ticks) {
        getStateMachine().setCurrentDelay(ticks);
    }

    public boolean walkToBuilding() {
        return EntityNavigationUtils.walkToBuilding(worker, building);
    }

    public boolean walkToBuilding(final IBuilding target) {
        return EntityNavigationUtils.walkToBuilding(worker, target);
    }

    /** Walks close to pos; true once there. */
    public boolean walkToSafePos(final BlockPos pos) {
        return EntityNavigationUtils.walkToPos(worker, pos, SAFE_POS_RANGE, true);
    }

    protected void incrementActionsDone() {
        job.incrementActionsDone();
    }

    protected void incrementActionsDoneAndDecSaturation() {
        // Only counts the action in this stub. In MineColonies this method also lowers the
        // worker's saturation before counting the action.
        job.incrementActionsDone();
    }

    /** Whether the worker has the item; if not, asks for one (unless already asked). */
    public boolean checkIfRequestForItemExistOrCreateAsync(final ItemStack stack) {
        return checkIfRequestForItemExistOrCreateAsync(stack, stack.getCount(), stack.getCount());
    }

    /** Whether the worker holds count of the item; if not, asks for it (unless already asked). */
    public boolean checkIfRequestForItemExistOrCreateAsync(final ItemStack stack, final int count, final int minCount) {
        if (stack.isEmpty()) {
            return true;
        }
        if (countIn(worker.getInventoryCitizen(), stack) >= count) {
            return true;
        }
        if (building == null) {
            return false;
        }
        for (final IRequest<?> r : building.getOpenRequestsOfType(job.getCitizen().getId(), TypeToken.of(Stack.class))) {
            if (r.getRequest() instanceof Stack st && st.matches(stack)) {
                return false;
            }
        }
        building.createRequest(job.getCitizen(), new Stack(stack, count, minCount), true);
        return false;
    }

    protected static int countIn(final IItemHandler handler, final ItemStack like) {
        int n = 0;
        if (handler == null) {
            return 0;
        }
        for (int i = 0; i < handler.getSlots(); i++) {
            final ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty() && ItemStackUtils.compareItemStacksIgnoreStackSize(s, like, true, true)) {
                n += s.getCount();
            }
        }
        return n;
    }

    /** Walks to the hut and puts everything but tools and food in it. */
    protected IAIState dumpInventory() {
        if (building == null) {
            return AIWorkerState.INVENTORY_FULL;
        }
        if (!walkToBuilding()) {
            return AIWorkerState.INVENTORY_FULL;
        }
        final IItemHandler inv = worker.getInventoryCitizen();
        final IItemHandler hut = building.getItemHandlerCap();
        if (inv != null && hut != null) {
            for (int i = 0; i < inv.getSlots(); i++) {
                final ItemStack s = inv.getStackInSlot(i);
                if (s.isEmpty() || s.isDamageableItem() || s.has(net.minecraft.core.component.DataComponents.FOOD)) {
                    continue;
                }
                final ItemStack taken = inv.extractItem(i, s.getCount(), false);
                final ItemStack rest = ItemHandlerHelper.insertItemStacked(hut, taken, false);
                if (!rest.isEmpty()) {
                    inv.insertItem(i, rest, false);
                }
            }
            building.markDirty();
        }
        job.clearActionsDone();
        return afterDump();
    }

    /** The state after a dump. */
    protected IAIState afterDump() {
        return AIWorkerState.START_WORKING;
    }
}
