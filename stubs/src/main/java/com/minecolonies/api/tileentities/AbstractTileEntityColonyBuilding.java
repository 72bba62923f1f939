package com.minecolonies.api.tileentities;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

// Stand-in for MineColonies's AbstractTileEntityColonyBuilding: the hut's block entity. It holds the hut's own
// 27 slots (the item handler capability) and finds its colony and building from its level and position.
public abstract class AbstractTileEntityColonyBuilding extends BaseContainerBlockEntity {
    public static final int SIZE = 27;

    protected AbstractTileEntityColonyBuilding(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, SIZE);
    }

    @Nullable
    public IColony getColony() {
        return level == null ? null : IColonyManager.getInstance().getColonyByPosFromWorld(level, worldPosition);
    }

    @Nullable
    public IBuilding getBuilding() {
        IColony colony = getColony();
        return colony == null ? null : colony.getServerBuildingManager().getBuilding(worldPosition);
    }

    public BlockPos getPosition() {
        return worldPosition;
    }
}
