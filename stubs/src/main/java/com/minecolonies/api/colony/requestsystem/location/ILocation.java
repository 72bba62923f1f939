package com.minecolonies.api.colony.requestsystem.location;

// Stand-in for MineColonies's ILocation: only what the mod calls.
public class ILocation {
}
