package com.minecolonies.api.colony.requestsystem.requestable;

// Stand-in for MineColonies's StackList: only what the mod calls.
public class StackList {
}
