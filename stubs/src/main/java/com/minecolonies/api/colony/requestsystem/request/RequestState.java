package com.minecolonies.api.colony.requestsystem.request;

// Stand-in for MineColonies's RequestState: the life cycle of a request.
public enum RequestState {
    CREATED,
    ASSIGNED,
    IN_PROGRESS,
    RESOLVED,
    COMPLETED,
    RECEIVED,
    CANCELLED,
    FAILED;

    /** Whether a request in this state is finished. Host-side. */
    public boolean isFinished() {
        return this == RESOLVED || this == COMPLETED || this == RECEIVED || this == CANCELLED || this == FAILED;
    }
}
