package com.minecolonies.api.colony.requestsystem.requestable;

// Stand-in for MineColonies's RequestTag: only what the mod calls.
public class RequestTag {
}
