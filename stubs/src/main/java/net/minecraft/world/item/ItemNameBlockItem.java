package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// Stand-in for Minecraft's ItemNameBlockItem: a block item named as an item (seeds, carrots...).
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }
}
