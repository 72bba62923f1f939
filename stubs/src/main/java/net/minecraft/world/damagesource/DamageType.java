package net.minecraft.world.damagesource;

// Stand-in for Minecraft's DamageType: a kind of damage (message id, exhaustion).
public record DamageType(String msgId, float exhaustion) {
}
