package com.minecolonies.api.colony.requestsystem.resolver;

import com.google.common.collect.ImmutableCollection;
import com.minecolonies.api.colony.requestsystem.token.IToken;

// Stand-in for MineColonies's IRequestResolverProvider: something (a building) that brings resolvers.
public interface IRequestResolverProvider {
    IToken<?> getId();

    ImmutableCollection<IRequestResolver<?>> createResolvers();
}
