package com.ldtteam.structurize.placement.handlers.placement;

// Stand-in for Structurize's IPlacementHandler: only what the mod calls.
public interface IPlacementHandler {
}
