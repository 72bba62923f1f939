package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's CustomPacketPayload: a mod network message, named by its Type.
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
