package com.minecolonies.api.tileentities;

// Stand-in for MineColonies's MinecoloniesTileEntities: only what the mod calls.
public class MinecoloniesTileEntities {
}
