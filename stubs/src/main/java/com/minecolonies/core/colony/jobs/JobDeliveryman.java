package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.IDeliverymanRequestable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import java.util.ArrayList;
import java.util.List;

// Stand-in for MineColonies's JobDeliveryman: the courier's job with its queue of delivery and pickup tasks.
public class JobDeliveryman extends AbstractJob<EntityAIWorkDeliveryman, JobDeliveryman> {
    private final List<IToken<?>> taskQueue = new ArrayList<>();

    public JobDeliveryman(final ICitizenData entity) {
        super(entity);
    }

    @Override
    public EntityAIWorkDeliveryman generateAI() {
        return new EntityAIWorkDeliveryman(this);
    }

    /** The queued task tokens, the current one first. */
    public List<IToken<?>> getTaskQueue() {
        return taskQueue;
    }

    /** Host-side (resolvers): queues a task. */
    public void addRequest(final IToken<?> token) {
        if (!taskQueue.contains(token)) {
            taskQueue.add(token);
        }
    }

    /** Takes a task off the queue (finished or cancelled). */
    public void finishRequest(final IToken<?> token) {
        taskQueue.remove(token);
    }

    @SuppressWarnings("unchecked")
    public IRequest<? extends IDeliverymanRequestable> getCurrentTask() {
        final IColony colony = getColony();
        while (!taskQueue.isEmpty()) {
            final IRequest<?> request = colony == null ? null : colony.getRequestManager().getRequestForToken(taskQueue.get(0));
            if (request != null && request.getRequest() instanceof IDeliverymanRequestable) {
                return (IRequest<? extends IDeliverymanRequestable>) request;
            }
            taskQueue.remove(0);
        }
        return null;
    }

    /** The queued deliveries going where the given task goes (the task itself included). */
    @SuppressWarnings("unchecked")
    public List<IRequest<? extends Delivery>> getTaskListWithSameDestination(final IRequest<? extends IDeliverymanRequestable> task) {
        final List<IRequest<? extends Delivery>> out = new ArrayList<>();
        if (!(task.getRequest() instanceof Delivery delivery) || getColony() == null) {
            return out;
        }
        for (final IToken<?> token : taskQueue) {
            final IRequest<?> request = getColony().getRequestManager().getRequestForToken(token);
            if (request != null && request.getRequest() instanceof Delivery other
                && other.getTarget().equals(delivery.getTarget())) {
                out.add((IRequest<? extends Delivery>) request);
            }
        }
        return out;
    }

    /** The colony's warehouse, or null. */
    public IBuilding findWareHouse() {
        final IColony colony = getColony();
        if (colony == null) {
            return null;
        }
        for (final IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            if (building instanceof BuildingWareHouse && building.isBuilt()) {
                return building;
            }
        }
        return null;
    }

    /**
     * The delivery's score for the courier's queue; the host runs the highest score first. Here the
     * score is the task's place among the assigned ones, or their count for a new task.
     */
    public int getRequestPriority(final IToken<?> courier, final IRequest<?> delivery, final List<IToken<?>> assigned) {
        final int index = assigned.indexOf(delivery.getId());
        return index >= 0 ? index : assigned.size();
    }

    /** How many deliveries the courier carries at once. */
    public int getMaxParallelDeliveries() {
        return 1;
    }
}
