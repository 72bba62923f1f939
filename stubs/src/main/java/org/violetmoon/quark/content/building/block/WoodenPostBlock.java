package org.violetmoon.quark.content.building.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.RotatedPillarBlock;

// Stand-in for Quark's WoodenPostBlock: a post along an axis; the mod finds them by id ("quark:oak_post").
// Host-side: init() registers the posts the mod's data names, with their items.
public class WoodenPostBlock extends RotatedPillarBlock {
    public WoodenPostBlock() {
        super(Properties.of().strength(2.0f));
    }

    public static void init() {
        for (String wood : new String[] {"oak", "spruce", "birch", "dark_oak"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("quark", wood + "_post");
            if (!BuiltInRegistries.BLOCK.containsKey(id)) {
                WoodenPostBlock block = Registry.register(BuiltInRegistries.BLOCK, id, new WoodenPostBlock());
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
            }
        }
    }
}
