/*
 * Only AXIS is defined here; Create's encased cogwheel also has states for shafts at either end.
 */
package com.simibubi.create.content.kinetics.simpleRelays.encased;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.foundation.block.BlockEntityFactory;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

// Stand-in for Create's EncasedCogwheelBlock: a small or large cogwheel in a casing block.
public class EncasedCogwheelBlock extends RotatedPillarKineticBlock implements ICogWheel {
    private final boolean large;
    private final Supplier<Block> casing;

    public EncasedCogwheelBlock(Properties properties, boolean large, Supplier<Block> casing, BlockEntityFactory factory) {
        super(properties, factory);
        this.large = large;
        this.casing = casing;
    }

    @Override
    public boolean isLargeCog() {
        return large;
    }

    public Block getCasing() {
        return casing.get();
    }
}
