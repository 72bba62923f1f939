package net.minecraft.network;

// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what the mod calls.
public class RegistryFriendlyByteBuf {
}
