package com.minecolonies.api.colony.requestsystem.requestable;

// Stand-in for MineColonies's IDeliverable: only what the mod calls.
public class IDeliverable {
}
