package com.minecolonies.api.colony.interactionhandling;

// Stand-in for MineColonies's ChatPriority: how urgent a citizen's interaction is.
public enum ChatPriority {
    HIDDEN,
    CHITCHAT,
    PENDING,
    IMPORTANT,
    BLOCKING
}
