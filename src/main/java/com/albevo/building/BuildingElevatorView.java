/*
 * Client view of the elevator hut: it keeps everything from BuildingCreateFarmView and only swaps
 * in WindowElevator as its window.
 */
package com.albevo.building;

import com.albevo.client.WindowElevator;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;

import net.minecraft.core.BlockPos;

public class BuildingElevatorView extends BuildingCreateFarmView {
    public BuildingElevatorView(IColonyView colony, BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public BOWindow getWindow() {
        return new WindowElevator(this);
    }
}
