package com.minecolonies.api.util;

// Stand-in for MineColonies's Tuple: only what the mod calls.
public class Tuple<T, U> {
}
