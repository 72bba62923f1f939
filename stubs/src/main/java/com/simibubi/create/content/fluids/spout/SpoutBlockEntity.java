package com.simibubi.create.content.fluids.spout;

import com.simibubi.create.foundation.fluid.SmartFluidTank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;

// Stand-in for Create's SpoutBlockEntity: one 1000 mB tank reachable through the fluid capability.
// It does not fill items by itself.
public class SpoutBlockEntity extends BlockEntity {
    private final SmartFluidTank tank = new SmartFluidTank(1000, this::setChanged);

    public SpoutBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SmartFluidTank getTank() {
        return tank;
    }

    @Override
    public <T, C> T getCapability(BlockCapability<T, C> cap, C context) {
        if (cap != Capabilities.FluidHandler.BLOCK) return super.getCapability(cap, context);
        @SuppressWarnings("unchecked")
        T t = (T) tank;
        return t;
    }
}
