package com.minecolonies.api.colony.requestsystem.token;

// Stand-in for MineColonies's IToken: only what the mod calls.
public class IToken<T> {
}
