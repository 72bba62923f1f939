/*
 * Runs one control step of a watermill and reports what it sees. step first writes the controller
 * block's powered state, then polls each wheel position for a kinetic block entity, then reads the
 * output shaft and, if it has one, its kinetic network. The Reading it returns feeds
 * WatermillRules.problems and WatermillStatus.lines. It holds only values read during this step,
 * so nothing carries over between calls.
 */
package com.albevo.factory.watermill;

import com.albevo.block.FactoryControllerBlock;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Sets the controller once per step and reads the wheels and the output shaft.
 */
public final class WatermillDriver {

    private WatermillDriver() {
    }

    /**
     * Snapshot of one step: the wheels' turning speed, the output shaft speed, the wheels' own
     * capacity in stress units, and the network totals rounded to whole numbers.
     */
    public record Reading(
            float wheelSpeed,
            float outputSpeed,
            int ownCapacity,
            int networkStress,
            int networkCapacity,
            boolean overstressed
    ) {
        public static final Reading NONE = new Reading(0, 0, 0, 0, 0, false);
    }

    public static Reading step(ServerLevel level, WatermillPositions positions, boolean enabled) {
        // The controller block is powered while the mill is not enabled.
        FactoryControllerBlock.setPowered(level, positions.controller(), !enabled);

        float wheelSpeed = 0F;
        float capacityPerRpm = 0F;
        // Counts wheels with nonzero speed. A wheel whose block entity is missing or not kinetic
        // is skipped, so it adds neither to this count nor to the capacity.
        int turning = 0;

        for (BlockPos wheel : positions.wheels()) {
            if (!(level.getBlockEntity(wheel) instanceof KineticBlockEntity kbe)) {
                continue;
            }

            // The last turning wheel sets the speed; the largest per-RPM capacity counts for every turning wheel.
            if (kbe.getSpeed() != 0F) {
                wheelSpeed = kbe.getSpeed();
                turning++;
            }
            // Stopped wheels also feed this maximum, so a stopped wheel with a larger value raises
            // the figure used for the turning ones.
            capacityPerRpm = Math.max(capacityPerRpm, kbe.calculateAddedStressCapacity());
        }

        // For example, two turning wheels at -8 RPM with 16 per RPM give 2 * 8 * 16 = 256.
        int ownCapacity = WatermillRules.capacitySu(turning, wheelSpeed, capacityPerRpm);

        // Without a kinetic block at the output the step returns early, with output speed, network
        // figures and overstress all zero or false.
        if (!(level.getBlockEntity(positions.output()) instanceof KineticBlockEntity out)) {
            return new Reading(wheelSpeed, 0, ownCapacity, 0, 0, false);
        }

        int networkStress = 0;
        int networkCapacity = 0;

        // With no network, stress and capacity stay 0. The float totals are rounded, so 12.5
        // becomes 13.
        if (out.hasNetwork()) {
            KineticNetwork network = out.getOrCreateNetwork();
            networkStress = Math.round(network.calculateStress());
            networkCapacity = Math.round(network.calculateCapacity());
        }

        return new Reading(
                wheelSpeed,
                out.getSpeed(),
                ownCapacity,
                networkStress,
                networkCapacity,
                out.isOverStressed()
        );
    }
}
