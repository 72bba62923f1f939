package com.minecolonies.apiimp;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.eventbus.DefaultModEventBus;
import com.minecolonies.api.eventbus.IModEventBus;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's CommonMinecoloniesAPIImpl: MineColonies' building and job registries (findable by
// key through BuiltInRegistries, so DeferredRegister.create(BUILDINGS/JOBS, ns) fills them), and its event bus.
public class CommonMinecoloniesAPIImpl implements IMinecoloniesAPI {
    public static final ResourceKey<Registry<BuildingEntry>> BUILDINGS =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecolonies", "buildings"));
    public static final ResourceKey<Registry<JobEntry>> JOBS =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecolonies", "jobs"));

    private static final Registry<BuildingEntry> BUILDING_REGISTRY = BuiltInRegistries.addRegistry(new Registry<>(BUILDINGS));
    private static final Registry<JobEntry> JOB_REGISTRY = BuiltInRegistries.addRegistry(new Registry<>(JOBS));
    private static final CommonMinecoloniesAPIImpl INSTANCE = new CommonMinecoloniesAPIImpl();

    private final IModEventBus eventBus = new DefaultModEventBus();

    public static CommonMinecoloniesAPIImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public IColonyManager getColonyManager() {
        return IColonyManager.getInstance();
    }

    @Override
    public Registry<BuildingEntry> getBuildingRegistry() {
        return BUILDING_REGISTRY;
    }

    @Override
    public Registry<JobEntry> getJobRegistry() {
        return JOB_REGISTRY;
    }

    @Override
    public IModEventBus getEventBus() {
        return eventBus;
    }
}
