package com.simibubi.create.content.kinetics.steamEngine;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's SteamEngineBlockEntity: holds the engine's turning-direction setting (0 or 1).
public class SteamEngineBlockEntity extends SmartBlockEntity {
    public ScrollValueBehaviour movementDirection;

    public SteamEngineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // Create scrolls a two-value rotation-direction enum here; this stub uses integers 0 to 1.
        movementDirection = new ScrollValueBehaviour(this).between(0, 1);
        behaviours.add(movementDirection);
    }
}
