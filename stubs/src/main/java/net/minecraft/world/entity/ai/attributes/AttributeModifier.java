package net.minecraft.world.entity.ai.attributes;

// Stand-in for Minecraft's AttributeModifier: only what the mod calls.
public class AttributeModifier {
}
