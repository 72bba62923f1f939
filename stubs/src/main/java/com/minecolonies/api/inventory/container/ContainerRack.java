package com.minecolonies.api.inventory.container;

import net.minecraft.world.inventory.AbstractContainerMenu;

// Stand-in for MineColonies's ContainerRack: the menu of an opened rack (its slots come from the game menu base).
public class ContainerRack extends AbstractContainerMenu {
    public ContainerRack(int windowId) {
        super(null, windowId);
    }
}
