package com.ldtteam.structurize.blocks.schematic;

// Stand-in for Structurize's BlockSolidSubstitution: blueprint marker meaning "a solid block goes here;
// keep a good one already there, else fill".

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockSolidSubstitution extends Block {
    public BlockSolidSubstitution() {
        super(BlockBehaviour.Properties.of());
    }
}
