package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a furnace's 3 slots (input, fuel, result) and its burn and
// cooking counters (no smelting runs here).
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;

    int litTime;
    int litDuration;
    int cookingProgress;
    int cookingTotalTime;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 3);
    }
}
