package com.minecolonies.api.items;

import com.minecolonies.api.blocks.AbstractBlockHut;
import net.minecraft.world.item.BlockItem;

// Stand-in for MineColonies's ItemBlockHut: the item of a hut block.
public class ItemBlockHut extends BlockItem {
    public ItemBlockHut(AbstractBlockHut<?> block, Properties properties) {
        super(block, properties);
    }
}
