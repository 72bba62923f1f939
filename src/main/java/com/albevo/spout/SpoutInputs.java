/*
 * Defines the fixed set of items the spout factory accepts and how a building's item list narrows
 * them. `allowed` first requires the item to be one of the choices. It then checks the building's
 * list module with identifier `LIST_ID`, if the building has one.
 */
package com.albevo.spout;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.ItemListModule;
import com.simibubi.create.AllItems;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The items the spout factory may fill, and the building's list that
 * narrows them down.
 */
public final class SpoutInputs {
    /**
     * Matched against `getListIdentifier` to find the building's list module.
     */
    public static final String LIST_ID = "spoutfactory_inputs";

    private SpoutInputs() {
    }

    /** The allowed inputs in display order. */
    public static List<Item> choicesInOrder() {
        // A new list on each call. The order is the display order.
        return List.of(Items.GLASS_BOTTLE, Items.APPLE, Items.BREAD, Items.SWEET_BERRIES, Items.BUCKET, AllItems.BLAZE_CAKE_BASE.get());
    }

    /**
     * `LinkedHashSet` keeps the display order.
     */
    public static Set<ItemStorage> choices() {
        Set<ItemStorage> out = new LinkedHashSet<>();
        choicesInOrder().forEach(i -> out.add(new ItemStorage(new ItemStack(i))));
        return out;
    }

    /** The default list: glass bottle and apple. */
    public static ItemStorage[] defaults() {
        return new ItemStorage[]{new ItemStorage(new ItemStack(Items.GLASS_BOTTLE)),
                new ItemStorage(new ItemStack(Items.APPLE))};
    }

    /**
     * Whether {@code stack} may be used as an input: it must be one of the
     * choices and, if the building has the list module, be on that list.
     */
    public static boolean allowed(IBuilding building, ItemStack stack) {
        // Choices are checked first, so the building's list can narrow the inputs but never add
        // items outside them.
        if (stack.isEmpty() || !choicesInOrder().contains(stack.getItem())) return false;
        ItemListModule list = building.getModuleMatching(ItemListModule.class,
                m -> LIST_ID.equals(m.getListIdentifier()));
        // With no list module, every choice is allowed. The lookup uses a copy with count 1.
        return list == null || list.isItemInList(new ItemStorage(stack.copyWithCount(1)));
    }
}
