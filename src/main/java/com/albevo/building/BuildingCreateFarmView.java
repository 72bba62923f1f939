/*
 * Holds the farm data the server sends with each view update, and builds the farm window from this
 * view, which reads data() from the latest sync.
 */
package com.albevo.building;

import com.albevo.client.WindowCreateFarm;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Client view of the farm, holding the data the server sends for its window.
 */
public class BuildingCreateFarmView extends AbstractBuildingView {

    /** Empty, not null, until the first data arrives. */
    private FarmViewData data = FarmViewData.EMPTY;

    public BuildingCreateFarmView(final IColonyView colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf) {
        super.deserialize(buf);
        // Read after the base view data, in the same order serializeToView writes them.
        data = FarmViewData.read(buf);
    }

    public FarmViewData data() {
        return data;
    }

    /** The secondary button's caption key. */
    public String secondaryLabelKey(final boolean on) {
        // The caption names the action: while on it gives the wash-off key, while off the wash-on
        // key.
        return on
                ? "albevo.gui.toggle.wash_off"
                : "albevo.gui.toggle.wash_on";
    }

    public BOWindow getWindow() {
        // A new window on each call, reading this view's current data.
        return new WindowCreateFarm(this);
    }
}
