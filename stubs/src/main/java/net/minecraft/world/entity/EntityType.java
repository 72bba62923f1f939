package net.minecraft.world.entity;

// Stand-in for Minecraft's EntityType: only what the mod calls.
public class EntityType<T> {
}
