package net.minecraft.world.level.block.entity;

// Stand-in for Minecraft's BeehiveBlockEntity: only what the mod calls.
public class BeehiveBlockEntity {
    public static class Occupant {
    }
}
