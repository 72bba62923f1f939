package com.minecolonies.api.colony.requestsystem.requestable;

// Stand-in for MineColonies's Stack: only what the mod calls.
public class Stack {
}
