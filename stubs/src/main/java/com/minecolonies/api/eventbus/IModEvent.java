package com.minecolonies.api.eventbus;

// Stand-in for MineColonies's IModEvent: an event on MineColonies' own event bus.
public interface IModEvent {
}
