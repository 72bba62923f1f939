package com.simibubi.create.foundation.blockEntity.behaviour.simple;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

// Stand-in for Create's DeferralBehaviour: records that an update was scheduled.
public class DeferralBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<DeferralBehaviour> TYPE = new BehaviourType<>("deferral");

    private int scheduled;

    public DeferralBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public void scheduleUpdate() {
        scheduled++;
    }

    /** Host-side: how many updates were scheduled so far. */
    public int getScheduledCount() {
        return scheduled;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
