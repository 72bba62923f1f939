/*
 * Decides whether a market trade may go ahead, from the access and manage rights and whether the
 * trade draws on the warehouse.
 */
package com.albevo.market;

public final class MarketAccess {

    private MarketAccess() {
    }

    /**
     * Access is always required; trades from the warehouse additionally
     * require the right to manage.
     */
    public static boolean allowed(boolean canAccess, boolean canManage, boolean fromWarehouse) {
        return canAccess && (!fromWarehouse || canManage);
    }
}
