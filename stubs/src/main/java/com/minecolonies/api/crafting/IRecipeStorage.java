package com.minecolonies.api.crafting;

// Stand-in for MineColonies's IRecipeStorage: only what the mod calls.
public class IRecipeStorage {
}
