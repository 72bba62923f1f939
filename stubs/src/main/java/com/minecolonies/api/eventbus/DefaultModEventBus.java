package com.minecolonies.api.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Stand-in for MineColonies's default event bus: handlers by event class, called in subscription order.
public class DefaultModEventBus implements IModEventBus {
    private record Subscription(Class<?> type, Consumer<Object> handler) {
    }

    private final List<Subscription> subscriptions = new ArrayList<>();

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <T extends IModEvent> void subscribe(Class<T> eventType, Consumer<T> handler) {
        subscriptions.add(new Subscription(eventType, (Consumer) handler));
    }

    @Override
    public void post(IModEvent event) {
        List<Subscription> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(subscriptions);
        }
        for (Subscription s : snapshot) {
            if (s.type().isInstance(event)) {
                s.handler().accept(event);
            }
        }
    }
}
