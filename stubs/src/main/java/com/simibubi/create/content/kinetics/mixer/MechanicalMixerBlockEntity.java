package com.simibubi.create.content.kinetics.mixer;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.simple.DeferralBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's MechanicalMixerBlockEntity: a kinetic block entity with its basin check (recorded, not run).
public class MechanicalMixerBlockEntity extends KineticBlockEntity {
    public DeferralBehaviour basinChecker;

    public MechanicalMixerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // Create's mixer also passes its basin-update method here; this stub passes only the block
        // entity.
        basinChecker = new DeferralBehaviour(this);
        behaviours.add(basinChecker);
    }
}
