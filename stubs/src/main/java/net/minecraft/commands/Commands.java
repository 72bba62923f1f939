package net.minecraft.commands;

// Stand-in for Minecraft's Commands: only what the mod calls.
public class Commands {
}
