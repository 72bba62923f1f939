/*
 * Registers two blocks with items on class load; MineColonies' own list holds many more.
 */
package com.minecolonies.api.blocks;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

// Stand-in for MineColonies's ModBlocks: MineColonies' own blocks, registered as "minecolonies:<id>" with items.
public final class ModBlocks {
    public static final BlockMinecoloniesRack blockRack = register("blockminecoloniesrack", new BlockMinecoloniesRack());
    public static final Block blockDecorationPlaceholder = register("blockdecorationplaceholder",
        new Block(Block.Properties.of().strength(0.5F)));

    private ModBlocks() {
    }

    private static <B extends Block> B register(String id, B block) {
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("minecolonies", id);
        Registry.register(BuiltInRegistries.BLOCK, rl, block);
        Registry.register(BuiltInRegistries.ITEM, rl, new BlockItem(block, new Item.Properties()));
        return block;
    }
}
