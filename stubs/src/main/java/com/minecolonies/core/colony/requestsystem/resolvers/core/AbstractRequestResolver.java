package com.minecolonies.core.colony.requestsystem.resolvers.core;

// Stand-in for MineColonies's AbstractRequestResolver: only what the mod calls.
public class AbstractRequestResolver<T> {
}
