package com.ldtteam.structurize.util;

// Stand-in for Structurize's BlockInfo: one blueprint cell (local position, state, block-entity tag).

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockInfo {
    private final BlockPos pos;
    @Nullable
    private final BlockState state;
    @Nullable
    private final CompoundTag tileEntityData;

    public BlockInfo(final BlockPos pos, @Nullable final BlockState state, @Nullable final CompoundTag tileEntityData) {
        this.pos = pos;
        this.state = state;
        this.tileEntityData = tileEntityData;
    }

    public BlockPos getPos() {
        return pos;
    }

    @Nullable
    public BlockState getState() {
        return state;
    }

    @Nullable
    public CompoundTag getTileEntityData() {
        return tileEntityData;
    }

    public boolean hasTileEntityData() {
        return tileEntityData != null;
    }
}
