/*
 * The elevator's hut block. Its registry name, blockhutelevator, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the ELEVATOR building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the elevator. */
public class BlockHutElevator extends AbstractBlockHut<BlockHutElevator> {
    @Override
    public String getHutName() {
        return "blockhutelevator";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.ELEVATOR.get();
    }
}
