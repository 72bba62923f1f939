/*
 * Defines the saplings a tree farm can grow and how a building's item list narrows them. growable
 * requires the item to be one of the choices; allowed then checks the building's list module with
 * identifier LIST_ID, if the building has one.
 */
package com.albevo.farm;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.ItemListModule;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** The saplings a tree farm may plant, and the building's list that narrows them down. */
public final class TreeSaplings {

    /** Matched against getListIdentifier to find the building's list module. */
    public static final String LIST_ID = "treefarm_saplings";

    private TreeSaplings() {}

    /** Saplings that grow a single-trunk tree on one plot, in display order. */
    public static List<Item> choicesInOrder() {
        return List.of(Items.OAK_SAPLING, Items.SPRUCE_SAPLING, Items.BIRCH_SAPLING);
    }

    /** LinkedHashSet keeps the display order. */
    public static Set<ItemStorage> choices() {
        Set<ItemStorage> out = new LinkedHashSet<>();
        choicesInOrder().forEach(i -> out.add(new ItemStorage(new ItemStack(i))));
        return out;
    }

    /** The default list: oak. */
    public static ItemStorage[] defaults() {
        return new ItemStorage[]{new ItemStorage(new ItemStack(Items.OAK_SAPLING))};
    }

    /** Whether the stack is a sapling the farm can grow at all, whatever the list says. */
    public static boolean growable(ItemStack stack) {
        return !stack.isEmpty() && choicesInOrder().contains(stack.getItem());
    }

    /** Growable and, if the building has the list module, on that list. */
    public static boolean allowed(IBuilding building, ItemStack stack) {
        if (!growable(stack)) return false;
        ItemListModule list = building.getModuleMatching(ItemListModule.class,
                m -> LIST_ID.equals(m.getListIdentifier()));
        return list == null || list.isItemInList(new ItemStorage(stack.copyWithCount(1)));
    }

    /** The first choice the building allows, or null when its list allows none. */
    @Nullable
    public static Item firstAllowed(IBuilding building) {
        for (Item i : choicesInOrder()) {
            if (allowed(building, new ItemStack(i))) return i;
        }
        return null;
    }
}
