package com.minecolonies.api.colony.requestsystem.requestable.deliveryman;

// Stand-in for MineColonies's Pickup: ask a courier to empty the requester's storage.
public class Pickup implements IDeliverymanRequestable {
    private final int priority;

    public Pickup(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
