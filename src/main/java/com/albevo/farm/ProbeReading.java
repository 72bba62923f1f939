/*
 * What one driver step saw of a farm: how many crop spots or tree plots there are, how many are
 * ready to harvest, whether the drive turns and whether the arm is home.
 */
package com.albevo.farm;

/** One step's look at the field and the machine. */
public record ProbeReading(int spots, int ripe, boolean powered, boolean home) {

    /** Share of the spots ready to harvest, 0 when there are none. */
    public double ripeFraction() {
        // For example, 35 ripe of 50 spots gives 0.7.
        return spots == 0 ? 0.0 : (double) ripe / spots;
    }
}
