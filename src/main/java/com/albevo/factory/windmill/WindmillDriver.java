/*
 * Runs one step of a windmill plant and turns what it finds into problems. step either takes the
 * bearing down for construction or reassembles it. It then sets the controller's power from the
 * enabled flag and samples the bearing and the output network into a Reading. problems reads only
 * that Reading plus a pending count. Missing block entities read as zero or false values instead
 * of failing.
 */
package com.albevo.factory.windmill;

import com.albevo.block.FactoryControllerBlock;
import com.albevo.farm.WindmillStarter;
import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/** Steps a windmill plant: assembles or disassembles the bearing, powers the controller and
 *  reads the bearing's and the output network's speed and stress. */
public final class WindmillDriver {

    /** One step's view of the machine. {@code speed} and {@code ownCapacity} are the bearing's;
     *  {@code outputSpeed}, the network pair and {@code overstressed} come from the output block. */
    public record Reading(boolean construction, boolean turning, float speed, float outputSpeed,
                          int ownCapacity, int networkStress, int networkCapacity, boolean overstressed) {
        public static final Reading NONE = new Reading(false, false, 0f, 0f, 0, 0, 0, false);
    }

    private WindmillDriver() {}

    public static Reading step(ServerLevel level, WindmillPositions p, boolean enabled, boolean construction) {
        WindmillBearingBlockEntity bearing = level.getBlockEntity(p.bearing()) instanceof WindmillBearingBlockEntity be ? be : null;
        // In construction mode a running bearing is disassembled and the step ends at once, so the
        // controller's power is left unchanged and nothing is measured.
        if (construction) {
            if (bearing != null && bearing.isRunning()) {
                bearing.disassemble();
            }
            return new Reading(true, false, 0f, 0f, 0, 0, 0, false);
        }

        if (bearing != null && !bearing.isRunning()) {
            // Reassemble a stopped bearing.
            WindmillStarter.assemble(level, p.bearing(), p.rotationMirror());
        }
        // The controller is powered exactly when the plant is disabled, and this is reapplied on
        // every step outside construction.
        FactoryControllerBlock.setPowered(level, p.controller(), !enabled);

        // Read after the reassembly attempt above, from the same bearing entity fetched at the
        // start of the step.
        boolean turning = bearing != null && bearing.isRunning();
        float speed = bearing == null ? 0f : bearing.getSpeed();
        // Own capacity is the absolute speed times the bearing's added stress capacity, rounded;
        // e.g. speed -8 with 16 per unit gives 128.
        int own = bearing == null ? 0 : Math.round(Math.abs(speed) * bearing.calculateAddedStressCapacity());

        if (level.getBlockEntity(p.output()) instanceof KineticBlockEntity shaft) {
            int stress = 0, capacity = 0;
            // An output block with no network reports zero stress and capacity but still gives its
            // own speed and overstress flag.
            if (shaft.hasNetwork()) {
                KineticNetwork net = shaft.getOrCreateNetwork();
                stress = Math.round(net.calculateStress());
                capacity = Math.round(net.calculateCapacity());
            }
            return new Reading(false, turning, speed, shaft.getSpeed(), own, stress, capacity, shaft.isOverStressed());
        }
        return new Reading(false, turning, speed, 0f, own, 0, 0, false);
    }

    public static Set<WindmillProblem> problems(Reading r, boolean enabled, int manualPending) {
        Set<WindmillProblem> out = EnumSet.noneOf(WindmillProblem.class);
        // Reported both when the bearing is stopped and when it runs at exactly zero speed, but
        // never during construction.
        if (!r.construction() && (!r.turning() || r.speed() == 0f)) out.add(WindmillProblem.SAILS_NOT_TURNING);
        if (!r.construction() && enabled && r.overstressed()) out.add(WindmillProblem.OVERSTRESSED);
        // Pending manual blocks are reported even during construction.
        if (manualPending > 0) out.add(WindmillProblem.MANUAL_BLOCKS_PENDING);
        return out;
    }
}
