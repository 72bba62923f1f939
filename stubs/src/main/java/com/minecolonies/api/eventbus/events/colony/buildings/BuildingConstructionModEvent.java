package com.minecolonies.api.eventbus.events.colony.buildings;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.eventbus.IModEvent;

// Stand-in for MineColonies's BuildingConstructionModEvent: a building was built, upgraded, repaired or removed.
public class BuildingConstructionModEvent implements IModEvent {
    public enum EventType {
        BUILT,
        UPGRADED,
        REPAIRED,
        REMOVED
    }

    private final IBuilding building;
    private final EventType eventType;

    public BuildingConstructionModEvent(IBuilding building, EventType eventType) {
        this.building = building;
        this.eventType = eventType;
    }

    public IBuilding getBuilding() {
        return building;
    }

    public EventType getEventType() {
        return eventType;
    }
}
