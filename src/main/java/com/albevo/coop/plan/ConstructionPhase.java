/*
 * Tracks a site's progress as a phase that only advances. Each main stage maps to a phase, next
 * keeps the later of the current and the newly seen phase, eventTo names the transition between
 * two phases, and finished tests whether a site is complete.
 */
package com.albevo.coop.plan;

/**
 * How far a site has got through clearing and building. This is a sticky progress marker: it only
 * ever moves forward.
 */
public enum ConstructionPhase {
    NONE,
    CLEARING,
    BUILDING;

    /** A change from one phase to a later one. */
    public enum Event {
        NONE,
        CLEARING_STARTED,
        CLEARED_NOW_BUILDING,
        BUILDING_STARTED
    }

    /** The phase a single stage implies. */
    public static ConstructionPhase of(MainStage stage) {
        return switch (stage) {
            case CLEAR -> CLEARING;
            case FRAME, SOLID, LATER -> BUILDING;
            case OTHER -> NONE;
        };
    }

    /** The later of the two phases - progress never moves backwards. */
    public ConstructionPhase next(MainStage stage) {
        ConstructionPhase seen = of(stage);
        // Phases compare by declaration order, NONE < CLEARING < BUILDING, so BUILDING.next(CLEAR)
        // stays BUILDING because CLEARING has the lower ordinal.
        return seen.ordinal() > ordinal() ? seen : this;
    }

    /**
     * True when a site is done: it is not a removal, it has reached BUILDING, and, for a building
     * order, its level has reached the target level.
     */
    public static boolean finished(boolean removal, boolean buildingOrder,
                                   int levelNow, int targetLevel, ConstructionPhase reached) {
        if (removal || reached != BUILDING) return false;
        return !buildingOrder || levelNow >= targetLevel;
    }

    /** The event for moving from this phase to {@code next}, or NONE if nothing changed. */
    public Event eventTo(ConstructionPhase next) {
        if (next == this) return Event.NONE;
        if (next == CLEARING) return Event.CLEARING_STARTED;
        if (next == BUILDING) {
            // From CLEARING this reports the cleared transition; from NONE it reports
            // BUILDING_STARTED, because no clearing phase was seen first.
            return this == CLEARING ? Event.CLEARED_NOW_BUILDING : Event.BUILDING_STARTED;
        }
        // A move back to NONE gives no event, and next never produces such a move.
        return Event.NONE;
    }
}
