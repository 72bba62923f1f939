/*
 * Only four getters here; MineColonies' API exposes many more managers and registries.
 */
package com.minecolonies.api;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.eventbus.IModEventBus;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;
import net.minecraft.core.Registry;

// Stand-in for MineColonies's IMinecoloniesAPI: the entry point to MineColonies' registries and managers.
public interface IMinecoloniesAPI {
    static IMinecoloniesAPI getInstance() {
        return CommonMinecoloniesAPIImpl.getInstance();
    }

    IColonyManager getColonyManager();

    Registry<BuildingEntry> getBuildingRegistry();

    Registry<JobEntry> getJobRegistry();

    IModEventBus getEventBus();
}
