package com.simibubi.create.content.contraptions.elevator;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's ElevatorPulleyBlockEntity: assembly is requested with assembleNextTick; the host plays
// Create's part, sets running and the moved contraption entity.
public class ElevatorPulleyBlockEntity extends KineticBlockEntity {
    /** Whether the cabin is assembled and hanging on this pulley. */
    public boolean running;
    /** A pending request to assemble the cabin. */
    public boolean assembleNextTick;
    /** The assembled cabin, or null. */
    public AbstractContraptionEntity movedContraption;

    public ElevatorPulleyBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Host-side: completes an assembly with the given cabin entity. */
    public void assemble(AbstractContraptionEntity cabin) {
        movedContraption = cabin;
        running = cabin != null;
        assembleNextTick = false;
    }

    /** Host-side: takes the cabin down. */
    public void disassemble() {
        if (movedContraption != null) movedContraption.discard();
        movedContraption = null;
        running = false;
    }
}
