package com.minecolonies.api.blocks;

// Stand-in for MineColonies's ModBlocks: only what the mod calls.
public class ModBlocks {
}
