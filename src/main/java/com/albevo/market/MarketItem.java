/*
 * Record of one catalog good. perItem divides base by bundle, so base 10 for a bundle of 4 gives
 * 2.5.
 */
package com.albevo.market;

/**
 * One tradable good with its base price: {@code base} emeralds per
 * {@code bundle} items.
 */
public record MarketItem(String item, int bundle, int base, int dailyVolume) {

    /** Base price per single item. */
    public double perItem() {
        return (double) base / bundle;
    }
}
