package com.simibubi.create.foundation.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in base for Create's blocks without state properties; with a factory, placing it creates its block entity.
public class CreateBlock extends Block implements EntityBlock {
    private final BlockEntityFactory factory;

    public CreateBlock(Properties properties, BlockEntityFactory factory) {
        super(properties);
        this.factory = factory;
    }

    public CreateBlock(Properties properties) {
        this(properties, null);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory == null ? null : factory.create(pos, state);
    }
}
