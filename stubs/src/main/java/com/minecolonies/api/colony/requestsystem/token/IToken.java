package com.minecolonies.api.colony.requestsystem.token;

// Stand-in for MineColonies's IToken: the identity of a request, resolver or requester (value equality).
public interface IToken<T> {
    T getIdentifier();
}
