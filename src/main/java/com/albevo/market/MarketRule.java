/*
 * Holds one item's automatic trading settings as an immutable record and turns them into bundle
 * counts and price checks. normalized clamps raw values, sellBundles and buyBundles size a trade
 * from the stock on hand, and sellsAt and buysAt check a quoted price.
 */
package com.albevo.market;

/** What the market does with one tradable item. */
public record MarketRule(
        String item,
        // Sell any stock above this amount. -1 = never sell.
        int sellAbove,
        // Never sell below this price.
        int minSellPrice,
        // Whether to buy when a colonist requests it.
        boolean buyForRequests,
        // Buy to bring stock up to at least this amount.
        int keepAtLeast,
        // The most the market will pay. 0 = never buy.
        int maxBuyPrice
) {
    public static MarketRule off(String item) {
        // Never sells, because sellAbove is -1. Never buys, because keepAtLeast and maxBuyPrice
        // are both 0.
        return new MarketRule(item, -1, 0, false, 0, 0);
    }

    /** Clamps the values: nothing negative except -1 for sellAbove, and keepAtLeast never above sellAbove. */
    public MarketRule normalized() {
        int sell = Math.max(-1, sellAbove);
        var keep = Math.max(0, keepAtLeast);
        if (sell >= 0) {
            // The cap applies only when selling is on. For example, sellAbove 5 and keepAtLeast 8
            // give keep 5, so the rule never buys stock it would then sell. With sellAbove -1,
            // keep is left as it is.
            keep = Math.min(keep, sell);
        }
        return new MarketRule(item, sell, Math.max(0, minSellPrice), buyForRequests,
                keep, Math.max(0, maxBuyPrice));
    }

    /** Bundles this rule wants sold off from a stock of {@code onHand} items. */
    public int sellBundles(int onHand, int bundle) {
        // Floor division, and bundle must be above zero. For example, sellAbove 10, onHand 25 and
        // bundle 4 give 15 / 4 = 3 bundles, and the other 3 items stay.
        return sellAbove < 0 || onHand <= sellAbove ? 0 : (onHand - sellAbove) / bundle;
    }

    /** Bundles this rule wants bought in, to bring a stock of {@code onHand} up to {@link #keepAtLeast}. */
    public int buyBundles(int onHand, int bundle) {
        if (keepAtLeast <= 0 || onHand >= keepAtLeast) return 0;
        // Ceiling division, so the result may overshoot. For example, keepAtLeast 10, onHand 3 and
        // bundle 4 give (7 + 3) / 4 = 2 bundles, which brings the stock to 11.
        return (keepAtLeast - onHand + bundle - 1) / bundle;
    }

    public boolean sellsAt(int price) {
        // With minSellPrice 0, any price passes.
        return price >= minSellPrice;
    }

    public boolean buysAt(int price) {
        // A maxBuyPrice of 0 turns buying off even at a price of 0.
        return maxBuyPrice > 0 && price <= maxBuyPrice;
    }
}
