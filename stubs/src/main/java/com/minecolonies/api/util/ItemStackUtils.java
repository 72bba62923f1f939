package com.minecolonies.api.util;

// Stand-in for MineColonies's ItemStackUtils: only what the mod calls.
public class ItemStackUtils {
}
