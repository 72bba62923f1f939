package com.simibubi.create;

import com.simibubi.create.foundation.registry.ItemEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;

// Stand-in for Create's AllItems: the plain items the mod names (and a few it relies on), registered as
// "create:<id>" and put in the common "c:" tags Create puts them in.
public final class AllItems {
    public static final ItemEntry<Item> ANDESITE_ALLOY = item("andesite_alloy");
    public static final ItemEntry<Item> ZINC_INGOT = item("zinc_ingot");
    public static final ItemEntry<Item> ZINC_NUGGET = item("zinc_nugget");
    public static final ItemEntry<Item> BRASS_INGOT = item("brass_ingot");
    public static final ItemEntry<Item> BRASS_NUGGET = item("brass_nugget");
    public static final ItemEntry<Item> GOLDEN_SHEET = item("golden_sheet");
    public static final ItemEntry<Item> PRECISION_MECHANISM = item("precision_mechanism");
    /**
     * Create registers this as a SequencedAssemblyItem; here it is a plain Item with default
     * properties.
     */
    public static final ItemEntry<Item> INCOMPLETE_PRECISION_MECHANISM = item("incomplete_precision_mechanism");
    public static final ItemEntry<Item> BLAZE_CAKE_BASE = item("blaze_cake_base");
    public static final ItemEntry<Item> BLAZE_CAKE = item("blaze_cake");

    static {
        tag("ingots/zinc", ZINC_INGOT);
        tag("nuggets/zinc", ZINC_NUGGET);
        tag("ingots/brass", BRASS_INGOT);
        tag("nuggets/brass", BRASS_NUGGET);
        tag("plates/gold", GOLDEN_SHEET);
    }

    private AllItems() {
    }

    private static ItemEntry<Item> item(String id) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("create", id);
        return new ItemEntry<>(key, Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties())));
    }

    private static void tag(String path, ItemEntry<?> entry) {
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", path)).addId(entry.getId());
    }

    /** Host-side: forces registration. */
    public static void init() {
    }
}
