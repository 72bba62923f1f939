package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Minecraft's HopperBlockEntity: the inventory of a hopper (5 slots; no item moving here).
public class HopperBlockEntity extends BaseContainerBlockEntity {
    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }
}
