package net.minecraft.world.item;

// Stand-in for Minecraft's CreativeModeTabs: only what the mod calls.
public class CreativeModeTabs {
}
