package com.minecolonies.api.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.List;

// Stand-in for MineColonies's IRecipeStorage: a crafting recipe's merged inputs and its output.
public interface IRecipeStorage {
    /** The inputs merged by item kind, with their amounts. */
    List<ItemStorage> getCleanedInput();

    ItemStack getPrimaryOutput();
}
