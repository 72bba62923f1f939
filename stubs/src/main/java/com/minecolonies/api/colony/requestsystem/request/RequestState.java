package com.minecolonies.api.colony.requestsystem.request;

// Stand-in for MineColonies's RequestState: only what the mod calls.
public class RequestState {
}
