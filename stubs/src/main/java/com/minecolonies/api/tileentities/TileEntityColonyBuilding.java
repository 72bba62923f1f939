package com.minecolonies.api.tileentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for MineColonies's TileEntityColonyBuilding: the concrete hut block entity (type BUILDING).
public class TileEntityColonyBuilding extends AbstractTileEntityColonyBuilding {
    public TileEntityColonyBuilding(BlockPos pos, BlockState state) {
        super(MinecoloniesTileEntities.BUILDING.get(), pos, state);
    }
}
