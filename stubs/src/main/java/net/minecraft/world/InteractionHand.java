package net.minecraft.world;

// Stand-in for Minecraft's InteractionHand: only what the mod calls.
public class InteractionHand {
}
