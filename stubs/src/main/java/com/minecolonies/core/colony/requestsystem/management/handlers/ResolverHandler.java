/*
 * Keeps resolvers by token in registration order; a different resolver under a taken token throws,
 * the same one re-registers.
 */
package com.minecolonies.core.colony.requestsystem.management.handlers;

import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for MineColonies's ResolverHandler: the registered resolvers by token.
public class ResolverHandler {
    private final Map<IToken<?>, IRequestResolver<?>> resolvers = new LinkedHashMap<>();

    public IToken<?> registerResolver(IRequestResolver<?> resolver) {
        if (resolvers.containsKey(resolver.getId()) && resolvers.get(resolver.getId()) != resolver) {
            throw new IllegalArgumentException("A different resolver is already registered as " + resolver.getId());
        }
        resolvers.put(resolver.getId(), resolver);
        return resolver.getId();
    }

    /** The resolver, or null when no resolver has that token. */
    public IRequestResolver<?> getResolver(IToken<?> token) {
        return resolvers.get(token);
    }

    public void removeResolver(IToken<?> token) {
        resolvers.remove(token);
    }

    /** Host-side: every registered resolver. */
    public List<IRequestResolver<?>> getResolvers() {
        return new ArrayList<>(resolvers.values());
    }
}
