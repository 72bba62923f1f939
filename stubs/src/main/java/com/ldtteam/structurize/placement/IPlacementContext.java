package com.ldtteam.structurize.placement;

// Stand-in for Structurize's IPlacementContext: only what the mod calls.
public class IPlacementContext {
}
