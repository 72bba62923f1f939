package com.minecolonies.api.colony.requestsystem.requestable.deliveryman;

import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;

// Stand-in for MineColonies's IDeliverymanRequestable: a task for a courier, with a priority.
public interface IDeliverymanRequestable extends IRequestable {
    int getPriority();
}
