package com.minecolonies.api.colony.interactionhandling;

// Stand-in for MineColonies's InteractionValidatorRegistry: only what the mod calls.
public class InteractionValidatorRegistry {
}
