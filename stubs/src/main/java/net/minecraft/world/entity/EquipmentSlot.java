package net.minecraft.world.entity;

// Stand-in for Minecraft's EquipmentSlot: only what the mod calls.
public class EquipmentSlot {
}
