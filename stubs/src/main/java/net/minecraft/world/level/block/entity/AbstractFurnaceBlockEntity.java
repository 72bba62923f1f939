package net.minecraft.world.level.block.entity;

// Stand-in for Minecraft's AbstractFurnaceBlockEntity: only what the mod calls.
public class AbstractFurnaceBlockEntity {
}
