/*
 * Reads a provider's resolver tokens from the manager's store, or an empty list.
 */
package com.minecolonies.core.colony.requestsystem.management.handlers;

import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.management.IStandardRequestManager;

import java.util.Collection;
import java.util.List;

// Stand-in for MineColonies's ProviderHandler: which resolvers a provider registered.
public class ProviderHandler {
    private final IStandardRequestManager manager;

    public ProviderHandler(IStandardRequestManager manager) {
        this.manager = manager;
    }

    public Collection<IToken<?>> getRegisteredResolvers(IRequestResolverProvider provider) {
        Collection<IToken<?>> tokens = manager.getProviderResolverAssignmentDataStore().getAssignments().get(provider.getId());
        return tokens == null ? List.of() : tokens;
    }
}
