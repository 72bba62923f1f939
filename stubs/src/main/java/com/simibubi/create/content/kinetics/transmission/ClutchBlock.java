package com.simibubi.create.content.kinetics.transmission;

import com.simibubi.create.foundation.block.BlockEntityFactory;

// Stand-in for Create's ClutchBlock: a gearshift-like block whose POWERED state cuts the output.
public class ClutchBlock extends GearshiftBlock {
    public ClutchBlock(Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
    }
}
