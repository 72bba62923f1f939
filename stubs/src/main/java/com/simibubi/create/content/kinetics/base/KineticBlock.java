package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.block.BlockEntityFactory;
import com.simibubi.create.foundation.block.CreateBlock;

// Stand-in for Create's KineticBlock: a block whose placed state gets a kinetic block entity.
public class KineticBlock extends CreateBlock {
    public KineticBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
    }
}
