package com.minecolonies.api.colony.requestsystem.resolver;

// Stand-in for MineColonies's IRequestResolver: only what the mod calls.
public class IRequestResolver<T> {
}
