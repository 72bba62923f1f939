package com.ldtteam.structurize.blocks.schematic;

// Stand-in for Structurize's BlockSubstitution: blueprint marker meaning "leave the world block as it is".

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockSubstitution extends Block {
    public BlockSubstitution() {
        super(BlockBehaviour.Properties.of());
    }
}
