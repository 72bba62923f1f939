package com.minecolonies.api.colony.requestsystem.requestable.deliveryman;

// Stand-in for MineColonies's IDeliverymanRequestable: only what the mod calls.
public class IDeliverymanRequestable {
}
