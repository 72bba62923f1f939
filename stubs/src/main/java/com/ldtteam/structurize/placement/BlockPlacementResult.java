package com.ldtteam.structurize.placement;

// Stand-in for Structurize's BlockPlacementResult: only what the mod calls.
public class BlockPlacementResult {
}
