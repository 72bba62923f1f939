package com.minecolonies.api.colony.requestsystem.factory;

// Stand-in for MineColonies's IFactoryController: only what the mod calls.
public class IFactoryController {
}
