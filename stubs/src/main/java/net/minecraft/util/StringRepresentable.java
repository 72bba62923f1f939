package net.minecraft.util;

// Stand-in for Minecraft's StringRepresentable: a value with a lower-case serialized name (used by block state properties).
public interface StringRepresentable {
    String getSerializedName();
}
