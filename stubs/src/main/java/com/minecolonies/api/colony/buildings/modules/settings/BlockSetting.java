package com.minecolonies.api.colony.buildings.modules.settings;

import net.minecraft.world.item.BlockItem;

// Stand-in for MineColonies's BlockSetting: a building setting holding a block (as its item).
public class BlockSetting implements ISetting<BlockItem> {
    private BlockItem value;

    public BlockSetting(final BlockItem value) {
        this.value = value;
    }

    @Override
    public BlockItem getValue() {
        return value;
    }

    @Override
    public void setValue(final BlockItem value) {
        this.value = value;
    }
}
