package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

// Stand-in for MineColonies's IStateSupplier: only what the mod calls.
public class IStateSupplier {
}
