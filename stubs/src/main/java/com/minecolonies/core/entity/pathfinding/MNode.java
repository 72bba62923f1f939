package com.minecolonies.core.entity.pathfinding;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's MNode: one node of a path search.
public class MNode {
    public final int x;
    public final int y;
    public final int z;
    public final MNode parent;

    public MNode(final MNode parent, final int x, final int y, final int z) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos toBlockPos() {
        return new BlockPos(x, y, z);
    }
}
