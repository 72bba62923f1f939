package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

// Stand-in for Minecraft's ItemTags: the vanilla item tags the mod names (members: see TagKey).
public final class ItemTags {
    public static final TagKey<Item> LEAVES = vanilla("leaves");
    public static final TagKey<Item> BOATS = vanilla("boats");

    private ItemTags() {
    }

    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.create(Registries.ITEM, id);
    }

    private static TagKey<Item> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
