/*
 * Runs the plain farm window and layout, but labels the main toggle as turning storage off or on,
 * depending on the enabled flag.
 */
package com.albevo.client;

import com.albevo.building.BuildingFluidHubView;

import net.minecraft.network.chat.Component;

public class WindowFluidHub extends WindowCreateFarm {

    public WindowFluidHub(BuildingFluidHubView view) {
        super(view);
    }

    @Override
    protected Component toggleLabel(boolean enabled) {
        return Component.translatable(enabled ? "albevo.gui.fluidhub.store_off"
            : "albevo.gui.fluidhub.store_on");
    }
}
