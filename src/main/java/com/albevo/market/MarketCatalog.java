/*
 * Holds the current tradeable items in a volatile static field that set replaces as a whole. merge
 * builds such a list by applying add, replace and remove entries in order. Readers see either the
 * old or the new immutable list.
 */
package com.albevo.market;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The merged set of the tradeable items. Empty until it is set.
 */
public final class MarketCatalog {

    /**
     * One file entry as loaded: adds or replaces an item, or removes it
     * when {@code value} is null.
     */
    public record Entry(String item, @Nullable MarketItem value) {

        public static Entry of(MarketItem item) {
            return new Entry(item.item(), item);
        }

        public static Entry remove(String item) {
            return new Entry(item, null);
        }

        @Nullable
        public MarketItem value() {
            return value;
        }
    }

    /**
     * Replaced but never mutated, so all() hands the list out directly.
     */
    private static volatile List<MarketItem> items = List.of();

    private MarketCatalog() {
    }

    /**
     * Applies the entries in order to {@code base}: an entry replaces an item
     * with the same ID, adds a new one, or removes it.
     */
    public static List<MarketItem> merge(List<MarketItem> base, List<Entry> entries) {
        List<MarketItem> out = new ArrayList<>(base);
        for (Entry e : entries) {
            // A linear search finds the first item with the entry's ID, and -1 means it is absent.
            int at = -1;
            for (int i = 0; i < out.size(); i++) {
                if (out.get(i).item().equals(e.item())) {
                    at = i;
                    break;
                }
            }
            if (e.value() == null) {
                // Removing an absent ID does nothing. Later entries for the same ID act on the
                // list as merged so far.
                if (at >= 0) {
                    out.remove(at);
                }
            } else if (at >= 0) {
                out.set(at, e.value());
            } else {
                out.add(e.value());
            }
        }
        return List.copyOf(out);
    }

    public static List<MarketItem> all() {
        return items;
    }

    @Nullable
    public static MarketItem get(String item) {
        for (MarketItem i : items) {
            if (i.item().equals(item)) {
                return i;
            }
        }
        // Returns null for an unknown ID, and also before the catalog is set.
        return null;
    }

    /** Sets the catalog directly. */
    public static void set(List<MarketItem> loaded) {
        items = List.copyOf(loaded);
    }
}
