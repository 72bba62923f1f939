package net.minecraft.core;

// Stand-in for Minecraft's RegistryAccess: the registries of a server or level; here one shared instance,
// since every registry is a built-in one.
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
