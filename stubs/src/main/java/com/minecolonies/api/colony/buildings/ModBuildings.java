package com.minecolonies.api.colony.buildings;

import com.google.common.base.Suppliers;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.DeliverymanAssignmentModule;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.buildings.moduleviews.WorkerBuildingModuleView;
import com.minecolonies.core.colony.buildings.views.EmptyView;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingDeliveryman;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingLumberjack;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingMiner;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingNetherWorker;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingStable;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's ModBuildings: the host's own building entries (made on first use).
public final class ModBuildings {
    public static final Supplier<BuildingEntry> builder = entry("builder", BuildingBuilder::new,
        BuildingModules.BUILDER_RESOURCES,
        new BuildingEntry.ModuleProducer<>("builder_work",
            () -> new WorkerBuildingModule(ModJobs.builder.get(), Skill.Adaptability, Skill.Athletics, false, b -> 1),
            () -> WorkerBuildingModuleView::new));
    public static final Supplier<BuildingEntry> deliveryman = entry("deliveryman", BuildingDeliveryman::new,
        new BuildingEntry.ModuleProducer<>("courier_work",
            () -> new DeliverymanAssignmentModule(ModJobs.delivery.get(), Skill.Agility, Skill.Adaptability, false, b -> 1),
            () -> WorkerBuildingModuleView::new));
    public static final Supplier<BuildingEntry> wareHouse = entry("warehouse", BuildingWareHouse::new);
    public static final Supplier<BuildingEntry> stable = entry("stable", BuildingStable::new,
        new BuildingEntry.ModuleProducer<>("stable_herding", () -> new BuildingStable.HerdingModule(ModJobs.stablemaster.get()), null),
        new BuildingEntry.ModuleProducer<>("stable_work",
            () -> new WorkerBuildingModule(ModJobs.stablemaster.get(), Skill.Athletics, Skill.Stamina, true, b -> 1),
            () -> WorkerBuildingModuleView::new));
    public static final Supplier<BuildingEntry> lumberjack = entry("lumberjack", BuildingLumberjack::new,
        new BuildingEntry.ModuleProducer<>("lumberjack_work",
            () -> new WorkerBuildingModule(ModJobs.lumberjack.get(), Skill.Strength, Skill.Focus, false, b -> 1),
            () -> WorkerBuildingModuleView::new));
    public static final Supplier<BuildingEntry> netherWorker = entry("netherworker", BuildingNetherWorker::new,
        BuildingModules.ITEMLIST_FUEL,
        new BuildingEntry.ModuleProducer<>("netherworker_work",
            () -> new WorkerBuildingModule(ModJobs.netherworker.get(), Skill.Adaptability, Skill.Strength, true, b -> 1),
            () -> WorkerBuildingModuleView::new));
    public static final Supplier<BuildingEntry> miner = entry("miner", BuildingMiner::new, BuildingModules.BUILDER_RESOURCES);

    private ModBuildings() {
    }

    /**
     * Each entry here is built lazily by a memoized supplier on its first get, with no hut block
     * set (so BuildingEntry.byBlock never finds it) and EmptyView as its client view. MineColonies
     * instead registers its building entries in a game registry, each with its own hut block and
     * view.
     */
    private static Supplier<BuildingEntry> entry(final String name, final BiFunction<IColony, BlockPos, AbstractBuilding> producer,
                                                 final BuildingEntry.ModuleProducer<?, ?>... modules) {
        return Suppliers.memoize(() -> {
            final BuildingEntry.Builder b = new BuildingEntry.Builder()
                .setBuildingProducer(producer)
                .setBuildingViewProducer(() -> EmptyView::new)
                .setRegistryName(ResourceLocation.fromNamespaceAndPath("minecolonies", name));
            for (final BuildingEntry.ModuleProducer<?, ?> m : modules) {
                b.addBuildingModuleProducer(m);
            }
            return b.createBuildingEntry();
        });
    }
}
