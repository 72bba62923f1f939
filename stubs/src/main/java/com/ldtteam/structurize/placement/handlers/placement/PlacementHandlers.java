package com.ldtteam.structurize.placement.handlers.placement;

// Stand-in for Structurize's PlacementHandlers: only what the mod calls.
public class PlacementHandlers {
}
