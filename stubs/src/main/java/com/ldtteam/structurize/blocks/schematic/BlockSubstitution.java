package com.ldtteam.structurize.blocks.schematic;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

// Stand-in for Structurize's BlockSubstitution: blueprint marker meaning "leave the world block as it is".
public class BlockSubstitution extends Block {
    public BlockSubstitution() {
        super(BlockBehaviour.Properties.of());
    }
}
