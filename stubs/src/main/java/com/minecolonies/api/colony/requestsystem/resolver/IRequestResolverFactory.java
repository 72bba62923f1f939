package com.minecolonies.api.colony.requestsystem.resolver;

// Stand-in for MineColonies's IRequestResolverFactory: only what the mod calls.
public interface IRequestResolverFactory<T> {
}
