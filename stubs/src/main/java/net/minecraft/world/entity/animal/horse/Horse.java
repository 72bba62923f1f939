package net.minecraft.world.entity.animal.horse;

// Stand-in for Minecraft's Horse: only what the mod calls.
public class Horse {
}
