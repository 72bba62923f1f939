/*
 * Finds trees standing where a tree farm's arm has to pass, and fells them by hand: a plot counts
 * as in the way while a log stands on it, and felling breaks the trunk upwards from the plot plus
 * the leaves beside each trunk block, dropping their items.
 */
package com.albevo.farm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;

/** Trees in a tree farm's way, and clearing them. */
public final class TreeClearing {

    /** Trunks taller than this are not followed further. */
    static final int MAX_TRUNK = 32;

    private TreeClearing() {}

    /** The plots a tree stands on. */
    public static List<BlockPos> inTheWay(ServerLevel level, List<BlockPos> plots) {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos plot : plots) {
            if (level.getBlockState(plot).is(BlockTags.LOGS)) out.add(plot);
        }
        return out;
    }

    /**
     * Fells the tree on a plot: its trunk and the leaves next to the trunk.
     *
     * @return blocks broken
     */
    public static int fell(ServerLevel level, BlockPos plot) {
        int n = 0;
        BlockPos pos = plot;
        for (int i = 0; i < MAX_TRUNK && level.getBlockState(pos).is(BlockTags.LOGS); i++, pos = pos.above()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(d)).is(BlockTags.LEAVES) && level.destroyBlock(pos.relative(d), true)) n++;
            }
            if (level.destroyBlock(pos, true)) n++;
        }
        return n;
    }
}
