/*
 * Turns base prices, a daily factor and per-item pressure into whole-emerald sell and buy prices,
 * steps the daily factor and decays pressure. Callers pass in all state and randomness and keep
 * the results.
 */
package com.albevo.market;

/**
 * The pricing, in one pure place.
 *
 * <h3>The model</h3>
 * A bundle of an item sells at its base price times a factor; buying costs that price plus
 * the spread. Two things move the factor:
 * <ul>
 *   <li><b>Supply/demand pressure</b> — per item. Within a quoted batch, each sold bundle
 *   lowers it by 1/dailyVolume and each bought bundle raises it by the same amount, and it
 *   halves once per in-game day. The factor is {@code clamp(daily * exp(k * pressure))},
 *   bounded by {@link #MIN_FACTOR} and {@link #MAX_FACTOR}.</li>
 *   <li><b>The daily factor</b> — a random walk in [{@link #MIN_DAILY}, {@link #MAX_DAILY}],
 *   pulled gently back toward 1.0 so it never drifts into a corner.</li>
 * </ul>
 *
 * Everything here is pure functions of explicit inputs; the live book ({@link MarketBook})
 * and the world persistence ({@link MarketData}) hold the state it moves.
 */
public final class MarketPrice
{
    // Price-function bounds.
    static final double MIN_FACTOR = 0.25;
    static final double MAX_FACTOR = 4.0;

    static final double MIN_DAILY = 0.6;
    static final double MAX_DAILY = 1.6;

    /** Mean reversion of the daily walk, toward 1.0, per day. */
    static final double PULL_BACK = 0.25;

    /** The economy knobs; price math takes them as a bundle. */
    public record Params(double spread, double dailyStep, double k) {}

    /** A priced batch: how many bundles, the emeralds for them, and where pressure ended up. */
    public record Quote(int bundles, int emeralds, double pressureAfter) {}

    private MarketPrice() {}

    /**
     * Sell price of one bundle of a {@code base}-priced item, for a given daily factor and
     * pressure: {@code base * clamp(daily * exp(k * pressure), MIN, MAX)}, rounded, and never
     * below one emerald.
     */
    public static int sell(final int base, final double daily, final double pressure, final Params p)
    {
        // For example, daily 1.0 and pressure 0 give a factor of 1, so a base of 10 sells for 10;
        // however high the pressure, the factor stops at MAX_FACTOR.
        final double factor = Math.max(MIN_FACTOR, Math.min(MAX_FACTOR, daily * Math.exp(p.k() * pressure)));
        // Rounded to the nearest emerald and floored at 1, so a tiny base or factor never sells
        // for nothing.
        return Math.max(1, (int) Math.round(base * factor));
    }

    /** The buy price for a given sell price: above it by the spread, and at least one more. */
    public static int buy(final int sell, final Params p)
    {
        // For example, sell 10 with spread 0.25 gives ceil(12.5) = 13. The small subtraction keeps
        // a whole product, such as 4 × 1.25 = 5, from rounding up to 6 through floating error.
        // sell + 1 wins when the spread adds less than one.
        return Math.max(sell + 1, (int) Math.ceil(sell * (1 + p.spread()) - 1e-9));
    }

    /**
     * Next day's factor: a bounded random walk with gentle mean reversion.
     *
     * @param daily  today's factor
     * @param random01 an externally drawn number in [0, 1) — the walk is pure given it
     */
    public static double nextDaily(final double daily, final double random01, final Params p)
    {
        // For example, daily 1.2, step 0.1 and a draw of 0.75 give 1.2 + 0.05 − 0.25 × 0.2 = 1.2,
        // because the random push and the pull toward 1.0 cancel out.
        final double next = daily + p.dailyStep() * (2 * random01 - 1) - PULL_BACK * (daily - 1.0);
        return Math.max(MIN_DAILY, Math.min(MAX_DAILY, next));
    }

    /** Pressure decay: halves once per day. */
    public static double decay(final double pressure, final int days)
    {
        // Negative day counts are treated as zero, which leaves pressure unchanged.
        return pressure / Math.pow(2, Math.max(0, days));
    }

    /**
     * Price {@code bundles} in a row while simulating the pressure they themselves cause:
     * each further sold bundle gets cheaper. Buying moves pressure up, selling moves it down.
     */
    public static Quote quoteSell(final int base, final double daily, final double pressure, final int dailyVolume,
        final int bundles, final Params p)
    {
        return quote(base, daily, pressure, dailyVolume, bundles, p, true);
    }

    /** @see #quoteSell */
    public static Quote quoteBuy(final int base, final double daily, final double pressure, final int dailyVolume,
        final int bundles, final Params p)
    {
        return quote(base, daily, pressure, dailyVolume, bundles, p, false);
    }

    private static Quote quote(final int base, final double daily, final double pressure, final int dailyVolume,
        final int bundles, final Params p, final boolean selling)
    {
        // A daily volume of zero or less is treated as 1, so each bundle moves pressure by a full
        // 1.0.
        final double step = 1.0 / Math.max(1, dailyVolume);
        double at = pressure;
        int total = 0;
        // Each bundle is priced at the pressure left by the bundles before it, and then moves that
        // pressure one step.
        for (int i = 0; i < bundles; i++)
        {
            // Buy is priced off the sell price at the current pressure.
            final int s = sell(base, daily, at, p);
            total += selling ? s : buy(s, p);
            at += selling ? -step : step;
        }
        // A negative bundle count yields a zero-bundle quote that costs nothing and leaves
        // pressure unchanged.
        return new Quote(Math.max(0, bundles), total, at);
    }
}
