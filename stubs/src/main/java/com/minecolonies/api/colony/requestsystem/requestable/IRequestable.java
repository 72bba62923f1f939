package com.minecolonies.api.colony.requestsystem.requestable;

// Stand-in for MineColonies's IRequestable: only what the mod calls.
public class IRequestable {
}
