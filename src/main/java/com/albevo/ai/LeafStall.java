/*
 * Looks for leaves around a worker's block: first at dy 0 and 1 in the fixed order of the
 * horizontal directions, then two blocks up. Returns the first hit.
 */
package com.albevo.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The next leaf block to clear around a stalled worker: horizontal neighbours
 * at feet and head height first, then the block above the head.
 */
public final class LeafStall {

    private LeafStall() {
    }

    @Nullable
    public static BlockPos next(final Level level, final BlockPos at) {
        for (int dy = 0; dy <= 1; dy++) {
            for (final Direction d : Direction.Plane.HORIZONTAL) {
                final BlockPos p = at.above(dy).relative(d);
                if (level.getBlockState(p).is(BlockTags.LEAVES)) {
                    return p;
                }
            }
        }
        final BlockPos over = at.above(2);
        // Null means none of the nine checked positions holds leaves.
        return level.getBlockState(over).is(BlockTags.LEAVES) ? over : null;
    }
}
