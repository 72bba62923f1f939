package com.minecolonies.core.colony.requestsystem.resolvers.core;

// Stand-in for MineColonies's AbstractWarehouseRequestResolver: only what the mod calls.
public class AbstractWarehouseRequestResolver {
}
