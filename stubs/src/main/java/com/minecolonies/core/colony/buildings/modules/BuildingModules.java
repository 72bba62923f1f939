package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.moduleviews.ItemListModuleView;

import java.util.Set;

import net.minecraft.network.chat.Component;

// Stand-in for MineColonies's BuildingModules: the shared module producers.
public final class BuildingModules {
    /** The list of items a building may burn. */
    public static final BuildingEntry.ModuleProducer<ItemListModule, ItemListModuleView> ITEMLIST_FUEL =
        new BuildingEntry.ModuleProducer<>("itemlist_fuel", () -> new ItemListModule("fuel"),
            () -> () -> new ItemListModuleView("fuel", Component.translatable("com.minecolonies.coremod.gui.workerhuts.fuel"), false, b -> Set.of()));

    /** The furnaces a building uses. */
    public static final BuildingEntry.ModuleProducer<FurnaceUserModule, ItemListModuleView> FURNACE =
        new BuildingEntry.ModuleProducer<>("furnace", FurnaceUserModule::new, null);

    /** The builder's needed resources. */
    public static final BuildingEntry.ModuleProducer<BuildingResourcesModule, ItemListModuleView> BUILDER_RESOURCES =
        new BuildingEntry.ModuleProducer<>("builder_resources", BuildingResourcesModule::new, null);

    private BuildingModules() {
    }
}
