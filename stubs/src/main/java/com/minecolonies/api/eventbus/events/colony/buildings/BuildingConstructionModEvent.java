package com.minecolonies.api.eventbus.events.colony.buildings;

// Stand-in for MineColonies's BuildingConstructionModEvent: only what the mod calls.
public class BuildingConstructionModEvent {
}
