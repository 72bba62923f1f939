/*
 * The harvest cycle of a farm arm as a small state machine with no Minecraft types. step takes
 * what the driver saw (ripeness, where the carriage is, power, full racks) and moves the state:
 * a resting arm sets out once enough of the field is ripe or the interval since the last run has
 * passed, turns back at the far end and rests again at home. A trip that takes longer than the
 * travel timeout marks the arm BLOCKED; a blocked arm tries to come home again after another
 * timeout. The state, the tick it was entered and the tick of the last run are saved as a map of
 * longs; the power and output flags of the last step only feed problems().
 */
package com.albevo.farm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The farm arm's cycle: when to set out, when to come back, when it is stuck. */
public final class HarvestCycle {

    static final String STATE = "state";
    static final String SINCE = "since";
    static final String LAST_RUN = "lastRun";
    /** No run recorded yet; the first step starts the interval clock. */
    private static final long NEVER = Long.MIN_VALUE;

    private final double ripeThreshold;
    private final long intervalTicks;
    private final long travelTimeoutTicks;

    private CycleState state = CycleState.IDLE;
    /** Game tick the current state was entered, or the trip clock last restarted. */
    private long since;
    private long lastRun = NEVER;
    private boolean powered = true;
    private boolean outputFull;

    private HarvestCycle(double ripeThreshold, long intervalTicks, long travelTimeoutTicks) {
        this.ripeThreshold = ripeThreshold;
        this.intervalTicks = intervalTicks;
        this.travelTimeoutTicks = travelTimeoutTicks;
    }

    /**
     * A cycle resumed from a {@link #save} map; missing keys start it idle.
     *
     * @param ripeThreshold      share of ripe spots that starts a run
     * @param intervalTicks      a run also starts this long after the last one
     * @param travelTimeoutTicks a trip taking longer than this stalls the arm
     */
    public static HarvestCycle load(Map<String, Long> saved, double ripeThreshold, long intervalTicks,
                                    long travelTimeoutTicks) {
        HarvestCycle c = new HarvestCycle(ripeThreshold, intervalTicks, travelTimeoutTicks);
        long s = saved.getOrDefault(STATE, 0L);
        // An ordinal outside the enum, e.g. from a newer save, reads as idle.
        c.state = s >= 0 && s < CycleState.values().length ? CycleState.values()[(int) s] : CycleState.IDLE;
        c.since = saved.getOrDefault(SINCE, 0L);
        c.lastRun = saved.getOrDefault(LAST_RUN, NEVER);
        return c;
    }

    /** The cycle as a map of longs for NBT. */
    public Map<String, Long> save() {
        Map<String, Long> out = new HashMap<>();
        out.put(STATE, (long) state.ordinal());
        out.put(SINCE, since);
        out.put(LAST_RUN, lastRun);
        return out;
    }

    public CycleState state() {
        return state;
    }

    /** Whether the arm should be under way, i.e. the clutch engaged. */
    public boolean moving() {
        return state == CycleState.OUTBOUND || state == CycleState.RETURNING;
    }

    /** The cycle's own problems from the last step. */
    public Set<Problem> problems() {
        EnumSet<Problem> out = EnumSet.noneOf(Problem.class);
        if (!powered) out.add(Problem.NO_POWER);
        if (outputFull) out.add(Problem.OUTPUT_FULL);
        if (state == CycleState.BLOCKED) out.add(Problem.ARM_STALLED);
        return out;
    }

    /**
     * One step of the cycle.
     *
     * @param home       the carriage rests at the home end
     * @param far        the carriage rests at the far end
     * @param outputFull the harvest could not all be unloaded
     * @return the state after the step
     */
    public CycleState step(long now, boolean enabled, double ripeFraction, boolean home, boolean far,
                           boolean powered, boolean outputFull) {
        this.powered = powered;
        this.outputFull = outputFull;
        if (lastRun == NEVER) lastRun = now;
        // Without power the arm cannot move, so the trip clock waits instead of running out.
        if (!powered && moving()) since = now;
        switch (state) {
            case IDLE -> {
                if (far) {
                    to(CycleState.RETURNING, now);
                } else if (enabled && home && !outputFull
                        && (ripeFraction >= ripeThreshold || now - lastRun >= intervalTicks)) {
                    lastRun = now;
                    to(CycleState.OUTBOUND, now);
                }
            }
            case OUTBOUND -> {
                // Switching the farm off mid-run brings the arm home.
                if (far || !enabled) to(CycleState.RETURNING, now);
                else if (now - since > travelTimeoutTicks) to(CycleState.BLOCKED, now);
            }
            case RETURNING -> {
                if (home) to(CycleState.IDLE, now);
                else if (now - since > travelTimeoutTicks) to(CycleState.BLOCKED, now);
            }
            case BLOCKED -> {
                if (home) to(CycleState.IDLE, now);
                else if (now - since > travelTimeoutTicks) to(CycleState.RETURNING, now);
            }
        }
        return state;
    }

    private void to(CycleState next, long now) {
        state = next;
        since = now;
    }
}
