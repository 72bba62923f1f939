package net.neoforged.fml.common;

// Stand-in for NeoForge's EventBusSubscriber: only what the mod calls.
public @interface EventBusSubscriber {
}
