package net.neoforged.fml.event.lifecycle;

// Stand-in for NeoForge's FMLClientSetupEvent: only what the mod calls.
public class FMLClientSetupEvent {
}
