package net.minecraft.world.entity.animal.horse;

// Stand-in for Minecraft's AbstractHorse: only what the mod calls.
public class AbstractHorse {
}
