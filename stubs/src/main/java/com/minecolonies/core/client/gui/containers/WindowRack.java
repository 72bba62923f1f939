package com.minecolonies.core.client.gui.containers;

import com.ldtteam.blockui.views.BOWindow;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's WindowRack: the screen of a storage rack.
public class WindowRack extends BOWindow {
    public WindowRack(final ResourceLocation layout) {
        super(layout);
    }
}
