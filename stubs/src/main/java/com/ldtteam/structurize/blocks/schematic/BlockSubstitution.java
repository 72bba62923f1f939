package com.ldtteam.structurize.blocks.schematic;

// Stand-in for Structurize's BlockSubstitution: only what the mod calls.
public class BlockSubstitution {
}
