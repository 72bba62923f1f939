package com.simibubi.create.content.kinetics.simpleRelays;

import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's ICogWheel: marks cogwheel blocks, large or small.
public interface ICogWheel {
    default boolean isLargeCog() {
        return false;
    }

    static boolean isLargeCog(BlockState state) {
        return state.getBlock() instanceof ICogWheel cog && cog.isLargeCog();
    }
}
