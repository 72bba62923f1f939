/*
 * The industrial complex's hut block. Its registry name, blockhutindustrialcomplex, is the hut name MineColonies looks the
 * building up by, and placing it in a colony founds the INDUSTRIAL_COMPLEX building entry of ModBuildingsCC.
 */
package com.albevo.building;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Hut block of the industrial complex. */
public class BlockHutIndustrialComplex extends AbstractBlockHut<BlockHutIndustrialComplex> {
    @Override
    public String getHutName() {
        return "blockhutindustrialcomplex";
    }

    @Override
    public BuildingEntry getBuildingEntry() {
        return ModBuildingsCC.INDUSTRIAL_COMPLEX.get();
    }
}
