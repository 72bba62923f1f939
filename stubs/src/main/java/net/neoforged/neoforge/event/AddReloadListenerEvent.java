package net.neoforged.neoforge.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

import java.util.ArrayList;
import java.util.List;

// Stand-in for NeoForge's AddReloadListenerEvent: collects data reload listeners; the host runs them in order.
public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent() {
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Host-side: the listeners added, in order. */
    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
