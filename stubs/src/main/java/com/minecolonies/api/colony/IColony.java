package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.colony.managers.interfaces.IWorkManager;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.research.IResearchManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's IColony: a colony with its buildings, citizens, work orders and requests.
public interface IColony {
    int getID();

    String getName();

    Level getWorld();

    ResourceKey<Level> getDimension();

    BlockPos getCenter();

    IRegisteredStructureManager getServerBuildingManager();

    ICitizenManager getCitizenManager();

    IWorkManager getWorkManager();

    IRequestManager getRequestManager();

    IPermissions getPermissions();

    IResearchManager getResearchManager();

    void markDirty();

    /** Whether the position lies in this colony's claim in that level. */
    boolean isCoordInColony(Level level, BlockPos pos);

    /** Days passed since the colony was founded. */
    int getDay();
}
