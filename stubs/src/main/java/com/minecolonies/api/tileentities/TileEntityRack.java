package com.minecolonies.api.tileentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for MineColonies's rack block entity: 27 slots offered as the item handler capability.
public class TileEntityRack extends BaseContainerBlockEntity {
    public static final int SIZE = 27;

    public TileEntityRack(BlockPos pos, BlockState state) {
        super(MinecoloniesTileEntities.RACK.get(), pos, state, SIZE);
    }

    /** Whether the rack holds nothing. */
    public boolean isEmpty() {
        for (int i = 0; i < items.getSlots(); i++) {
            if (!items.getStackInSlot(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
