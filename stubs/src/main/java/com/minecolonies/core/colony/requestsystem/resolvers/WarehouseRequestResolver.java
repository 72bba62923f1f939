/*
 * Adds only a fixed priority of 100 to the inherited warehouse resolving.
 */
package com.minecolonies.core.colony.requestsystem.resolvers;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractWarehouseRequestResolver;

// Stand-in for MineColonies's WarehouseRequestResolver: the resolver a warehouse brings (see the base class).
public class WarehouseRequestResolver extends AbstractWarehouseRequestResolver {
    public static final int PRIORITY = 100;

    public WarehouseRequestResolver(ILocation location, IToken<?> token) {
        super(location, token);
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
