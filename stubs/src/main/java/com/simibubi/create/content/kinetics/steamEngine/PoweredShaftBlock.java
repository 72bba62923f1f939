package com.simibubi.create.content.kinetics.steamEngine;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.BlockEntityFactory;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's PoweredShaftBlock: the shaft form a steam engine drives.
public class PoweredShaftBlock extends RotatedPillarKineticBlock {
    public PoweredShaftBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
    }

    /** The powered shaft with the same axis as the given shaft state. */
    public static BlockState getEquivalent(BlockState shaft) {
        return AllBlocks.POWERED_SHAFT.getDefaultState()
                .setValue(BlockStateProperties.AXIS, shaft.getValue(BlockStateProperties.AXIS));
    }
}
