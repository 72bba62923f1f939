package net.neoforged.neoforge.event.entity.living;

// Stand-in for NeoForge's LivingDeathEvent: only what the mod calls.
public class LivingDeathEvent {
}
