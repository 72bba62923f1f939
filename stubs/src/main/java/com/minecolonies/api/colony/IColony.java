package com.minecolonies.api.colony;

// Stand-in for MineColonies's IColony: only what the mod calls.
public class IColony {
}
