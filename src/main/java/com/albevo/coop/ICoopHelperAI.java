/*
 * Lets helper logic reach back into the worker AI that runs it. Through it the helper gets the
 * entity and citizen data, walking to a site, building or position, mining, and reading or setting
 * the placement delay.
 */
package com.albevo.coop;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;

/**
 * Access from the helper logic back into the worker's AI.
 */
public interface ICoopHelperAI {

    /**
     * The citizen entity this AI drives.
     */
    AbstractEntityCitizen cc$worker();

    /**
     * The citizen data behind that entity.
     */
    ICitizenData cc$citizen();

    /** Walks toward {@code dest} at the given site. */
    WalkResult cc$walkToSite(final BlockPos site, final BlockPos dest);

    /** Mines the block at the given position. */
    boolean cc$mine(final BlockPos pos);

    /** Walks to the given building. */
    boolean cc$walkToBuilding(final IBuilding building);

    /** Walks to the given position. */
    boolean cc$walkToPos(final BlockPos pos);

    /** The current placement delay. */
    int cc$placeDelay();

    /** Sets the delay. */
    void cc$setDelay(final int delay);
}
