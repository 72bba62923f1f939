package com.mojang.brigadier.arguments;

// Stand-in for Brigadier's IntegerArgumentType: only what the mod calls.
public class IntegerArgumentType {
}
