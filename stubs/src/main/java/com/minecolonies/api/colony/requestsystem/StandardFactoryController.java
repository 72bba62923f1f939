package com.minecolonies.api.colony.requestsystem;

// Stand-in for MineColonies's StandardFactoryController: only what the mod calls.
public class StandardFactoryController {
}
