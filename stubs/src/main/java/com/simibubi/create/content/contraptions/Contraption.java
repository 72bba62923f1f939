package com.simibubi.create.content.contraptions;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's Contraption: the blocks a moving structure carries, relative to its anchor.
public class Contraption {
    /** Host-side: the carried blocks by local position. */
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    public BlockPos anchor = BlockPos.ZERO;
}
