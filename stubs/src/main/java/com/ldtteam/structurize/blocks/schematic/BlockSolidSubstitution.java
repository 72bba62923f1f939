package com.ldtteam.structurize.blocks.schematic;

// Stand-in for Structurize's BlockSolidSubstitution: only what the mod calls.
public class BlockSolidSubstitution {
}
