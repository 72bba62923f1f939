package net.minecraft.network.chat;

// Stand-in for Minecraft's MutableComponent: only what the mod calls.
public class MutableComponent {
}
