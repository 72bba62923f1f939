package com.simibubi.create.content.kinetics.simpleRelays.encased;

import com.simibubi.create.content.kinetics.base.AbstractEncasedShaftBlock;
import com.simibubi.create.foundation.block.BlockEntityFactory;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

// Stand-in for Create's EncasedShaftBlock: a shaft in a casing block.
public class EncasedShaftBlock extends AbstractEncasedShaftBlock {
    private final Supplier<Block> casing;

    public EncasedShaftBlock(Properties properties, Supplier<Block> casing, BlockEntityFactory factory) {
        super(properties, factory);
        this.casing = casing;
    }

    public Block getCasing() {
        return casing.get();
    }
}
