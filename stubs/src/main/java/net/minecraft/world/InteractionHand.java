package net.minecraft.world;

// Stand-in for Minecraft's InteractionHand: main or off hand.
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
