package net.minecraft.network.protocol.common.custom;

// Stand-in for Minecraft's CustomPacketPayload: only what the mod calls.
public interface CustomPacketPayload {
}
