package com.minecolonies.api.eventbus;

import java.util.function.Consumer;

// Stand-in for MineColonies's IModEventBus: MineColonies' own event bus.
public interface IModEventBus {
    <T extends IModEvent> void subscribe(Class<T> eventType, Consumer<T> handler);

    /** Calls every handler subscribed for the event's class or one of its supertypes. */
    void post(IModEvent event);
}
