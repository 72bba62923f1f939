package net.minecraft.commands;

// Stand-in for Minecraft's SharedSuggestionProvider: only what the mod calls.
public class SharedSuggestionProvider {
}
