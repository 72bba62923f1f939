/*
 * Tracks bumps at one packed position: bumped answers REPLAN for the first three, then WAIT until
 * 600 ticks have passed since the fourth, then MOVE.
 */
package com.albevo.ai;

/**
 * Escalating answer to repeated bumps at one spot: first replan up to
 * {@link #MAX_REPLANS} times, then wait {@link #HANDS_OFF} ticks, then move.
 */
public final class BumpCount {

    public static final int MAX_REPLANS = 3;
    /** Ticks to wait after the replans before a move. */
    public static final int HANDS_OFF = 30 * 20;

    /** What the caller should do with another bump. */
    public enum Action { REPLAN, WAIT, MOVE }

    /** Sentinel, not 0: a packed 0 is the real block 0,0,0. */
    private long spot = Long.MIN_VALUE;
    private int count;
    private long handsOffSince = -1;
    /** Time of the previous bump. */
    private long last;

    /** Bumps further apart than this start over. */
    public static final int FORGET = 60 * 20;

    public Action bumped(final long at, final long now) {
        // A different spot, or a gap of more than 1200 ticks since the previous bump, restarts the
        // count.
        if (at != spot || now - last > FORGET) {
            spot = at;
            count = 0;
            handsOffSince = -1;
        }
        last = now;
        if (count < MAX_REPLANS) {
            count++;
            return Action.REPLAN;
        }
        // Example: bumps at 0, 10 and 20 replan; the wait starts at 30, bumps up to 629 wait, and
        // one at 630 or later moves.
        if (handsOffSince < 0) {
            handsOffSince = now;
        }
        if (now - handsOffSince < HANDS_OFF) {
            return Action.WAIT;
        }
        // Clearing the spot makes the next bump start over with replans.
        spot = Long.MIN_VALUE;
        return Action.MOVE;
    }
}
