package com.minecolonies.api.inventory.container;

// Stand-in for MineColonies's ContainerRack: only what the mod calls.
public class ContainerRack {
}
