/*
 * Counts the emeralds spent on one day. spend starts the count over when the day changes, and
 * reads for any other day report zero.
 */
package com.albevo.market;

/**
 * Emeralds spent per day. A new day starts the count over.
 */
public final class AutoBudget {

    private long day = -1;
    private int spent;

    public int spent(long today) {
        return today == day ? spent : 0;
    }

    /**
     * Example: with limit 64 and 60 spent today, spending 5 more fails because 65 exceeds 64,
     * while 4 more is allowed.
     */
    public boolean canSpend(long today, int limit, int emeralds) {
        return spent(today) + emeralds <= limit;
    }

    public void spend(long today, int emeralds) {
        if (today != day) {
            day = today;
            spent = 0;
        }
        spent += emeralds;
    }

    /** The day the spending so far belongs to, for persisting. */
    public long day() {
        return day;
    }

    /** Sets the state without the day reset — for loading. */
    public void restore(long day, int spent) {
        this.day = day;
        this.spent = spent;
    }
}
