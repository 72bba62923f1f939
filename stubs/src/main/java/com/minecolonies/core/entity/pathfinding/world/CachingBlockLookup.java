package com.minecolonies.core.entity.pathfinding.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for MineColonies's block look-up used by path jobs: reads block states from the world.
public class CachingBlockLookup {
    private final BlockGetter world;
    private final BlockPos.MutableBlockPos tmp = new BlockPos.MutableBlockPos();

    public CachingBlockLookup(final BlockGetter world) {
        this.world = world;
    }

    public BlockState getBlockState(final int x, final int y, final int z) {
        return world.getBlockState(tmp.set(x, y, z));
    }

    public BlockState getBlockState(final BlockPos pos) {
        return world.getBlockState(pos);
    }
}
