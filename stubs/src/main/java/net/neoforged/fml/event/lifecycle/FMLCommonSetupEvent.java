package net.neoforged.fml.event.lifecycle;

// Stand-in for NeoForge's FMLCommonSetupEvent: only what the mod calls.
public class FMLCommonSetupEvent {
}
