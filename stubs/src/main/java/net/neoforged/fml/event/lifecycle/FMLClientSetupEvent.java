package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

// Stand-in for NeoForge's FMLClientSetupEvent: mod-bus event posted during client setup.
public class FMLClientSetupEvent extends Event {
    public FMLClientSetupEvent() {
    }
}
