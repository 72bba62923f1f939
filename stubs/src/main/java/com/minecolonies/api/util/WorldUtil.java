package com.minecolonies.api.util;

// Stand-in for MineColonies's WorldUtil: only what the mod calls.
public class WorldUtil {
}
