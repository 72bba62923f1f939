package net.minecraft.world.entity.animal.horse;

// Stand-in for Minecraft's AbstractChestedHorse: only what the mod calls.
public class AbstractChestedHorse {
}
