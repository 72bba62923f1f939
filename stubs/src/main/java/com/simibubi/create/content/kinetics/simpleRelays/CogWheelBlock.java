package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.BlockEntityFactory;

// Stand-in for Create's CogWheelBlock: a small or large cogwheel with an AXIS.
public class CogWheelBlock extends RotatedPillarKineticBlock implements ICogWheel {
    private final boolean large;

    public CogWheelBlock(boolean large, Properties properties, BlockEntityFactory factory) {
        super(properties, factory);
        this.large = large;
    }

    @Override
    public boolean isLargeCog() {
        return large;
    }
}
