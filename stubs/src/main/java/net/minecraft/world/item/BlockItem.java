package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// Stand-in for Minecraft's BlockItem: the item that places a block; making one links block.asItem() to it.
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        Item.BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
