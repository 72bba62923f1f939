package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Create's KineticBlockEntity: a state holder for speed, stress values and network.
// Nothing propagates; the host sets speeds and networks.
public class KineticBlockEntity extends SmartBlockEntity {
    private static long nextNetworkId = 1;

    private float speed;
    private boolean overStressed;
    private float stressImpact;
    private float stressCapacity;
    private float minimumRequiredSpeed;
    private int detachCount;
    /** The network this block belongs to, or null. */
    public KineticNetwork network;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (network != null) network.sync();
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    public void setOverStressed(boolean overStressed) {
        this.overStressed = overStressed;
    }

    /** Absolute speed at least the minimum this machine needs (0 = any speed). */
    public boolean isSpeedRequirementFulfilled() {
        return Math.abs(speed) >= minimumRequiredSpeed;
    }

    public void setMinimumRequiredSpeed(float minimumRequiredSpeed) {
        this.minimumRequiredSpeed = minimumRequiredSpeed;
    }

    /** Stress units this block draws per RPM. */
    public float calculateStressApplied() {
        return stressImpact;
    }

    public void setStressImpact(float stressImpact) {
        this.stressImpact = stressImpact;
        if (network != null) network.sync();
    }

    /** Stress units this block adds per RPM (generators). */
    public float calculateAddedStressCapacity() {
        return stressCapacity;
    }

    public void setStressCapacity(float stressCapacity) {
        this.stressCapacity = stressCapacity;
        if (network != null) network.sync();
    }

    public boolean hasNetwork() {
        return network != null;
    }

    /** The network, creating a single-member one when there is none. */
    public KineticNetwork getOrCreateNetwork() {
        if (network == null) new KineticNetwork(nextNetworkId++).add(this);
        return network;
    }

    /** Records a detach request (the real game re-propagates afterwards; nothing changes here). */
    public void detachKinetics() {
        detachCount++;
    }

    public int getDetachCount() {
        return detachCount;
    }
}
