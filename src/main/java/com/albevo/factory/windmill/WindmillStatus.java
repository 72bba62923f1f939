/*
 * Builds translatable status lines for a windmill plant from a Reading and its problem set, using
 * the keys held here.
 */
package com.albevo.factory.windmill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** Status lines for a windmill plant: state, speed, capacity, network load when enabled, and
 *  one line per problem. */
public final class WindmillStatus {

    public static final String RUNNING = "albevo.windmill.status.running";
    public static final String STOPPED = "albevo.windmill.status.stopped";
    public static final String DISABLED = "albevo.windmill.status.disabled";
    public static final String CONSTRUCTION = "albevo.windmill.status.construction";
    public static final String SPEED = "albevo.windmill.status.speed";
    public static final String CAPACITY = "albevo.windmill.status.capacity";
    public static final String LOAD = "albevo.windmill.status.load";
    public static final String PROBLEM_PREFIX = "albevo.windmill.problem.";

    private WindmillStatus() {}

    public static String problemKey(WindmillProblem p) {
        // E.g. OVERSTRESSED gives albevo.windmill.problem.overstressed. Locale.ROOT keeps
        // the lowercasing the same whatever the default locale is.
        return PROBLEM_PREFIX + p.name().toLowerCase(Locale.ROOT);
    }

    public static List<Component> lines(boolean enabled, int sails, WindmillDriver.Reading r,
                                        Set<WindmillProblem> problems) {
        List<Component> out = new ArrayList<>();
        // During construction only this line and the problem lines are produced.
        if (r.construction()) {
            out.add(Component.translatable(CONSTRUCTION));
        } else {
            out.add(Component.translatable(!enabled ? DISABLED : (r.turning() ? RUNNING : STOPPED)));
            // Enabled plants show the output shaft's speed and disabled ones the bearing's. The
            // sign is dropped and the value rounded, so -15.6 shows as 16.
            int speed = Math.round(Math.abs(enabled ? r.outputSpeed() : r.speed()));
            out.add(Component.translatable(SPEED, speed));
            out.add(Component.translatable(CAPACITY, r.ownCapacity(), sails));
            // Network stress against capacity appears only while the plant is enabled.
            if (enabled) out.add(Component.translatable(LOAD, r.networkStress(), r.networkCapacity()));
        }
        // Problems follow the set's iteration order, which for the EnumSet built by problems is
        // declaration order.
        for (WindmillProblem p : problems) out.add(Component.translatable(problemKey(p)));
        return out;
    }
}
