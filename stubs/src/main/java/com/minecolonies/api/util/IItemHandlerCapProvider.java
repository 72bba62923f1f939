package com.minecolonies.api.util;

// Stand-in for MineColonies's IItemHandlerCapProvider: only what the mod calls.
public class IItemHandlerCapProvider {
}
