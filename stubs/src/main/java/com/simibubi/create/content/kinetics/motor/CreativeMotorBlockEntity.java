package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's CreativeMotorBlockEntity: its speed follows the generatedSpeed setting (-256..256, default 16).
public class CreativeMotorBlockEntity extends GeneratingKineticBlockEntity {
    public static final int DEFAULT_SPEED = 16;
    public static final int MAX_SPEED = 256;

    public ScrollValueBehaviour generatedSpeed;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // Create signs this value by the motor's facing and propagates it; here the callback
        // passes it unchanged to setSpeed.
        generatedSpeed = new ScrollValueBehaviour(this).between(-MAX_SPEED, MAX_SPEED).withCallback(this::setSpeed);
        generatedSpeed.setValue(DEFAULT_SPEED);
        behaviours.add(generatedSpeed);
    }
}
