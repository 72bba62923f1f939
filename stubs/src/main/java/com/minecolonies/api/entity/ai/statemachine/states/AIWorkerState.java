/*
 * Holds only a few states, while MineColonies' AIWorkerState also has many job-specific ones.
 */
package com.minecolonies.api.entity.ai.statemachine.states;

// Stand-in for MineColonies's AIWorkerState: the common worker AI states.
public enum AIWorkerState implements IAIState {
    INIT(true),
    IDLE(true),
    START_WORKING(true),
    DECIDE(true),
    PREPARE(true),
    INVENTORY_FULL(false),
    NEEDS_ITEM(true),
    PICK_UP(false),
    GATHERING_REQUIRED_MATERIALS(true),
    START_BUILDING(true),
    LOAD_STRUCTURE(true),
    BUILDING_STEP(false),
    COMPLETE_BUILD(false),
    MINE_BLOCK(false),
    PREPARE_DELIVERY(true),
    DELIVERY(true),
    PICKUP(true),
    DUMPING(false),
    CRAFT(false),
    BREED_ANIMALS(true),
    BUTCHER(true),
    WALKING_TO_WORK(true),
    PAUSED(true);

    private final boolean okayToEat;

    AIWorkerState(final boolean okayToEat) {
        this.okayToEat = okayToEat;
    }

    @Override
    public boolean isOkayToEat() {
        return okayToEat;
    }
}
