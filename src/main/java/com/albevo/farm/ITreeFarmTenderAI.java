/*
 * The bridge a lumberjack AI offers TreeFarmTender: its worker and its walking calls, which are
 * protected in the AI's own class hierarchy. EntityAIWorkLumberjackMixin implements it.
 */
package com.albevo.farm;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;

/** What {@link TreeFarmTender} needs from the lumberjack AI. */
public interface ITreeFarmTenderAI {

    AbstractEntityCitizen cc$worker();

    /** Walks towards {@code pos}; true once there. */
    boolean cc$walkTo(BlockPos pos);

    /** Walks towards the building; true once there. */
    boolean cc$walkToBuilding(IBuilding building);
}
