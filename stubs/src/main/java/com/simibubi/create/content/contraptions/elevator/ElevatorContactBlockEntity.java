/*
 * Nothing saves these names here, while Create writes them into the block entity's saved data.
 */
package com.simibubi.create.content.contraptions.elevator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's ElevatorContactBlockEntity: the floor's short and long display names.
public class ElevatorContactBlockEntity extends BlockEntity {
    public String shortName = "";
    public String longName = "";

    public ElevatorContactBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void updateName(String shortName, String longName) {
        this.shortName = shortName;
        this.longName = longName;
        setChanged();
    }
}
