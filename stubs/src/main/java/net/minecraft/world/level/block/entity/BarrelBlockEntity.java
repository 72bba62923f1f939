package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Minecraft's BarrelBlockEntity: the inventory of a barrel (27 slots).
public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BARREL, pos, state, 27);
    }
}
