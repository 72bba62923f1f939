package com.minecolonies.api.blocks;

// Stand-in for MineColonies's AbstractBlockHut: only what the mod calls.
public class AbstractBlockHut {
}
