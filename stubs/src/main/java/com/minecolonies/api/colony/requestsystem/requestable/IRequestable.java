package com.minecolonies.api.colony.requestsystem.requestable;

// Stand-in for MineColonies's IRequestable: what a request asks for.
public interface IRequestable {
}
