package com.minecolonies.api.items;

// Stand-in for MineColonies's ItemBlockHut: only what the mod calls.
public class ItemBlockHut {
}
