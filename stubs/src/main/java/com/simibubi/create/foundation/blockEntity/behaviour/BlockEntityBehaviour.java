package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntity;

// Stand-in for Create's BlockEntityBehaviour: a typed part of a SmartBlockEntity.
public abstract class BlockEntityBehaviour {
    public final SmartBlockEntity blockEntity;

    protected BlockEntityBehaviour(SmartBlockEntity be) {
        this.blockEntity = be;
    }

    public abstract BehaviourType<?> getType();

    /** The behaviour of the given type on {@code be}, or null. */
    public static <T extends BlockEntityBehaviour> T get(BlockEntity be, BehaviourType<T> type) {
        return be instanceof SmartBlockEntity s ? s.getBehaviour(type) : null;
    }
}
