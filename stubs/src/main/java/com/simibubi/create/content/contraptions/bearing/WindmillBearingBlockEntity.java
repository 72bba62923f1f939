package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's WindmillBearingBlockEntity: assemble() records the request and succeeds (running) when a
// sail or sail frame stands in front of the bearing; the host may also set running itself. The turning speed
// is host-set. The sails' turning direction is a 0/1 setting.
public class WindmillBearingBlockEntity extends GeneratingKineticBlockEntity {
    /** Whether the windmill is assembled and turning. */
    public boolean running;
    /** A pending request to assemble the sails. */
    public boolean assembleNextTick;
    public ScrollValueBehaviour movementDirection;

    public WindmillBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        movementDirection = new ScrollValueBehaviour(this).between(0, 1);
        behaviours.add(movementDirection);
    }

    public boolean isRunning() {
        return running;
    }

    /** Assembles the sails in front of the bearing; without any the request stays pending and nothing runs. */
    public void assemble() {
        assembleNextTick = true;
        Level level = getLevel();
        if (level == null) return;
        BlockState state = level.getBlockState(getBlockPos());
        if (!state.hasProperty(BlockStateProperties.FACING)) return;
        BlockState front = level.getBlockState(getBlockPos().relative(state.getValue(BlockStateProperties.FACING)));
        if (AllBlocks.SAIL.has(front) || AllBlocks.SAIL_FRAME.has(front)) {
            running = true;
            assembleNextTick = false;
        }
    }

    /** Takes the sails down: stops running and turning. */
    public void disassemble() {
        running = false;
        assembleNextTick = false;
        setSpeed(0);
    }
}
