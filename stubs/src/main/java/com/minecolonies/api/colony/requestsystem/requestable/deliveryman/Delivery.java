package com.minecolonies.api.colony.requestsystem.requestable.deliveryman;

// Stand-in for MineColonies's Delivery: only what the mod calls.
public class Delivery {
}
