package com.minecolonies.api.util;

// Stand-in for MineColonies's MessageUtils: only what the mod calls.
public class MessageUtils {
}
