package net.neoforged.neoforge.network;

// Stand-in for NeoForge's PacketDistributor: only what the mod calls.
public class PacketDistributor {
}
