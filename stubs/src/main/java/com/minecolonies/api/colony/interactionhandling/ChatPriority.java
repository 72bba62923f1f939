package com.minecolonies.api.colony.interactionhandling;

// Stand-in for MineColonies's ChatPriority: only what the mod calls.
public class ChatPriority {
}
