package com.minecolonies.api.colony.requestsystem.request;

// Stand-in for MineColonies's IRequest: only what the mod calls.
public class IRequest<T> {
}
