/*
 * Measures production from periodic snapshots of total items: record appends a sample and trims
 * old ones, and perMinute sums the rises within the last 1200 ticks.
 */
package com.albevo.factory.cobble;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Output counted over a rolling window of one Minecraft minute.
 */
public final class OutputMeter {

    public static final long WINDOW_TICKS = 1200;

    private record Sample(long tick, int total) {}

    private final Deque<Sample> samples = new ArrayDeque<>();

    /** @param totalItems items counted in the plant, see {@link CobbleDriver.Reading#totalItems()}. */
    public void record(long tick, int totalItems) {
        samples.addLast(new Sample(tick, totalItems));
        // Trim: keep one sample old enough to anchor the window against.
        while (samples.size() > 2) {
            Iterator<Sample> it = samples.iterator();
            it.next();
            if (it.next().tick() > tick - WINDOW_TICKS) break;
            samples.removeFirst();
        }
    }

    /** Items produced inside the trailing minute: the sum of positive deltas
     *  between consecutive samples; a lowered count contributes zero. */
    public int perMinute(long now) {
        int produced = 0;
        Sample prev = null;
        for (Sample s : samples) {
            // Totals of 10, 6 and 9 inside the window give 3, because the drop to 6 adds nothing.
            if (prev != null && s.tick() > now - WINDOW_TICKS && s.total() > prev.total()) {
                produced += s.total() - prev.total();
            }
            prev = s;
        }
        return produced;
    }
}
