package com.minecolonies.core.client.gui;

// Stand-in for MineColonies's AbstractBuildingMainWindow: only what the mod calls.
public class AbstractBuildingMainWindow<T> {
}
