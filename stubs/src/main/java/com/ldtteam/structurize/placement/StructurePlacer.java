package com.ldtteam.structurize.placement;

// Stand-in for Structurize's StructurePlacer: only what the mod calls.
public class StructurePlacer {
}
