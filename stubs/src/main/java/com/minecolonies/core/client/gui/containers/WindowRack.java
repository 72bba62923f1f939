package com.minecolonies.core.client.gui.containers;

// Stand-in for MineColonies's WindowRack: only what the mod calls.
public class WindowRack {
}
