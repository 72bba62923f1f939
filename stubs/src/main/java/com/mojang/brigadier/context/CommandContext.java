package com.mojang.brigadier.context;

// Stand-in for Brigadier's CommandContext: only what the mod calls.
public class CommandContext<T> {
}
