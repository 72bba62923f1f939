package com.minecolonies.api.items;

// Stand-in for MineColonies's ModTags: only what the mod calls.
public class ModTags {
}
