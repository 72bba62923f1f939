package com.mojang.brigadier.arguments;

// Stand-in for Brigadier's StringArgumentType: only what the mod calls.
public class StringArgumentType {
}
