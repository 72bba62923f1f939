/*
 * Client-side view for the alloy hut that only changes the toggle label: it returns the zinc_off
 * key when the secondary state is on and the zinc_on key when it is off.
 */
package com.albevo.building;

import com.minecolonies.api.colony.IColonyView;

import net.minecraft.core.BlockPos;

/** Client-side view: labels the zinc toggle. */
public class BuildingAlloyFactoryView extends BuildingCreateFarmView {

    public BuildingAlloyFactoryView(final IColonyView colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public String secondaryLabelKey(final boolean on) {
        return on ? "albevo.gui.toggle.zinc_off" : "albevo.gui.toggle.zinc_on";
    }
}
