package com.ldtteam.structurize.blocks;

// Stand-in for Structurize's ModBlocks: only what the mod calls.
public class ModBlocks {
}
