package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.block.BlockEntityFactory;

// Stand-in for Create's AbstractEncasedShaftBlock: a shaft inside a casing (encased shafts, gearshifts, clutches).
public class AbstractEncasedShaftBlock extends RotatedPillarKineticBlock {
    public AbstractEncasedShaftBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
    }
}
