package com.minecolonies.api.colony;

// Stand-in for MineColonies's IColonyManager: only what the mod calls.
public class IColonyManager {
}
