package com.minecolonies.api.util;

// Stand-in for MineColonies's BlockPosUtil: only what the mod calls.
public class BlockPosUtil {
}
