/*
 * Keeps per-item price state keyed by item ID and turns it into prices through MarketPrice. Quotes
 * are computed from the current state and take effect only when commit stores their pressure.
 * advanceTo applies the random walk and pressure decay for elapsed days and appends each item's
 * sell price to its history, which change and history then read.
 */
package com.albevo.market;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;

/**
 * Price state for all traded items: daily factor, trade pressure and a short
 * price history per item.
 */
public final class MarketBook {

    /** Number of days the history keeps. */
    static final int HISTORY = 7;

    /** At most this many elapsed days are applied in one advance. */
    static final int MAX_DAYS = 7;

    private final MarketPrice.Params params;

    public record ItemState(double daily, double pressure, int[] history) {
    }

    private final Map<String, ItemState> states = new HashMap<>();
    /**
     * -1 marks a book that has never advanced, so the first advanceTo only records prices.
     */
    private long lastDay = -1;

    public MarketBook(MarketPrice.Params params) {
        this.params = params;
    }

    public static MarketBook restore(MarketPrice.Params params, long lastDay, Map<String, ItemState> states) {
        MarketBook book = new MarketBook(params);
        book.lastDay = lastDay;
        book.states.putAll(states);
        return book;
    }

    public long lastDay() {
        return lastDay;
    }

    public Map<String, ItemState> states() {
        return Map.copyOf(states);
    }

    public ItemState state(MarketItem item) {
        // Items with no stored state get daily factor 1.0, zero pressure and an empty history, and
        // this default is not stored.
        return states.getOrDefault(item.item(), new ItemState(1.0, 0, new int[0]));
    }

    public int sellPrice(MarketItem item) {
        ItemState s = state(item);
        return MarketPrice.sell(item.base(), s.daily(), s.pressure(), params);
    }

    public int buyPrice(MarketItem item) {
        return MarketPrice.buy(sellPrice(item), params);
    }

    /** Relative change of the current sell price against the last recorded one. */
    public double change(MarketItem item) {
        int[] h = state(item).history();
        if (h.length == 0) {
            return 0;
        }
        int start = h[h.length - 1];
        // Example: a last recorded price of 20 and a current price of 25 give 0.25. A non-positive
        // start gives 0.
        return start <= 0 ? 0 : (double) (sellPrice(item) - start) / start;
    }

    /** The history, oldest first, ending at the last recorded price. */
    public int[] history(MarketItem item) {
        return state(item).history().clone();
    }

    public MarketPrice.Quote quote(MarketItem item, int bundles, boolean sell) {
        ItemState s = state(item);
        return sell
                ? MarketPrice.quoteSell(item.base(), s.daily(), s.pressure(), item.dailyVolume(), bundles, params)
                : MarketPrice.quoteBuy(item.base(), s.daily(), s.pressure(), item.dailyVolume(), bundles, params);
    }

    public void commit(MarketItem item, MarketPrice.Quote quote) {
        ItemState s = state(item);
        // Only pressure changes here; the daily factor and history stay until the next day
        // advance.
        states.put(item.item(), new ItemState(s.daily(), quote.pressureAfter(), s.history()));
    }

    /** Moves the state to {@code day}: random walk per elapsed day, pressure decays. */
    public boolean advanceTo(long day, List<MarketItem> items, DoubleSupplier random01) {
        // On the first call this sets the day and seeds each item's history with today's price,
        // without any random walk.
        if (lastDay < 0) {
            lastDay = day;
            for (MarketItem i : items) {
                record(i);
            }
            return true;
        }
        if (day <= lastDay) {
            return false;
        }
        // Gaps are capped, so 30 elapsed days apply 7 walk steps and 7 days of decay.
        int days = (int) Math.min(MAX_DAYS, day - lastDay);
        lastDay = day;
        for (MarketItem i : items) {
            ItemState s = state(i);
            double daily = s.daily();
            for (int d = 0; d < days; d++) {
                daily = MarketPrice.nextDaily(daily, random01.getAsDouble(), params);
            }
            // Items not in the list keep their old state and get no history entry.
            states.put(i.item(), new ItemState(daily, MarketPrice.decay(s.pressure(), days), s.history()));
            record(i);
        }
        return true;
    }

    /** Adds the day's price to the history of the item. At most {@link #HISTORY} days. */
    private void record(MarketItem item) {
        ItemState s = state(item);
        int[] h = s.history();
        // Keeps at most the last HISTORY-1 entries plus one new slot. With 7 entries, indices 1 to
        // 6 are copied, so the array stays at 7.
        int[] next = Arrays.copyOfRange(h, Math.max(0, h.length - (HISTORY - 1)), h.length + 1);
        next[next.length - 1] = sellPrice(item);
        states.put(item.item(), new ItemState(s.daily(), s.pressure(), next));
    }
}
