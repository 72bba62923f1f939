package net.minecraft.world.entity.ai.attributes;

// Stand-in for Minecraft's Attributes: only what the mod calls.
public class Attributes {
}
