/*
 * Declares every colony hut this mod adds as a MineColonies building entry and queues each one on
 * a single deferred register. Each entry ties together a hut block, a factory for the server-side
 * building, a factory for the client-side view, a registry id, and optional extra modules such as
 * the shared fuel list. The register only creates these entries once it is attached to the mod
 * event bus and the building registry is filled. At that point each builder supplier runs and
 * reads its hut block holder, so every block holder it uses must already be bound. Two custom
 * item-list modules and one worker module are defined here and attached to their huts.
 */
package com.albevo.building;

import com.albevo.block.ModBlocksCC;
import com.albevo.farm.TreeSaplings;
import com.albevo.job.ModJobsCC;
import com.albevo.spout.SpoutInputs;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.DeliverymanAssignmentModule;
import com.minecolonies.core.colony.buildings.modules.ItemListModule;
import com.minecolonies.core.colony.buildings.moduleviews.ItemListModuleView;
import com.minecolonies.core.colony.buildings.moduleviews.WorkerBuildingModuleView;
import com.minecolonies.core.colony.buildings.views.EmptyView;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder class whose field initialisers do all of its work; loading the class builds the
 * register and every holder, but no building entry exists until the register fires.
 */
public final class ModBuildingsCC {

    /**
     * Targets MineColonies' building registry key under the mod namespace, so each name passed to
     * register below becomes the path of a "albevo:<name>" id; that namespace must match
     * the one used in each setRegistryName call.
     */
    public static final DeferredRegister<BuildingEntry> BUILDINGS =
            DeferredRegister.create(CommonMinecoloniesAPIImpl.BUILDINGS, "albevo");

    /**
     * Blocks instantiation, since every member is a static registration.
     */
    private ModBuildingsCC() {}

    /**
     * Every entry follows the same shape. The block holder's get() runs only inside this supplier,
     * at registry time, and the double supplier on the view means the view constructor reference
     * is created only when MineColonies asks for it. The path given to setRegistryName repeats the
     * register name, and the two are kept identical in every entry, so a rename must change both.
     * The fuel module attaches the library's shared fuel item list to this hut.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> CREATE_FARM =
            BUILDINGS.register("createfarm", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_CREATE_FARM.get())
                    .setBuildingProducer(BuildingCreateFarm::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "createfarm"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    /**
     * Same shape as the create farm, with its own building and view classes and the shared fuel
     * list module.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> COBBLE_FACTORY =
            BUILDINGS.register("cobblefactory", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_COBBLE_FACTORY.get())
                    .setBuildingProducer(BuildingCobbleFactory::new)
                    .setBuildingViewProducer(() -> BuildingCobbleFactoryView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "cobblefactory"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    /**
     * Same pattern as the cobble factory: its own building and view classes plus the fuel list.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> GRAVEL_WASH =
            BUILDINGS.register("gravelwash", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_GRAVEL_WASH.get())
                    .setBuildingProducer(BuildingGravelWash::new)
                    .setBuildingViewProducer(() -> BuildingGravelWashView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "gravelwash"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    /**
     * Unlike the other factories, no module producer is added here, so this hut carries no fuel
     * list tab, only what its building and view classes set up.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> ANDESITE_FACTORY =
            BUILDINGS.register("andesitefactory", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_ANDESITE_FACTORY.get())
                    .setBuildingProducer(BuildingAndesiteFactory::new)
                    .setBuildingViewProducer(() -> BuildingAndesiteFactoryView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "andesitefactory"))
                    .createBuildingEntry()
            );

    /**
     * Registered like the cobble factory, with its own view class and the fuel list.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> ALLOY_FACTORY =
            BUILDINGS.register("alloyfactory", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_ALLOY_FACTORY.get())
                    .setBuildingProducer(BuildingAlloyFactory::new)
                    .setBuildingViewProducer(() -> BuildingAlloyFactoryView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "alloyfactory"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    // Watermill and windmill huts reuse the create farm view.
    public static final DeferredHolder<BuildingEntry, BuildingEntry> WATERMILL =
            BUILDINGS.register("watermill", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_WATERMILL.get())
                    .setBuildingProducer(BuildingWatermill::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "watermill"))
                    .createBuildingEntry()
            );

    /**
     * Like the watermill, no fuel module is added and the create farm view is reused, so both huts
     * show that view's layout with only the default modules.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> WINDMILL =
            BUILDINGS.register("windmill", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_WINDMILL.get())
                    .setBuildingProducer(BuildingWindmill::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "windmill"))
                    .createBuildingEntry()
            );

    // Sapling allowlist module with an icon chooser tab for the tree farm.
    public static final BuildingEntry.ModuleProducer<ItemListModule, ItemListModuleView> TREE_FARM_SAPLINGS =
            new BuildingEntry.ModuleProducer<>("itemlist_treefarm_sapling",
                    () -> new ItemListModule("treefarm_saplings", TreeSaplings.defaults()),
                    () -> () -> new IconItemListView(
                            "saplings",
                            "treefarm_saplings",
                            Component.translatable("albevo.treefarm.saplings_tab"),
                            false,
                            unused -> TreeSaplings.choices()));

    /**
     * Modules are added in the order listed, so the sapling list is attached before the fuel list;
     * the producer is a plain static field rather than a register entry, and the supplier reads it
     * only when it runs.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> TREE_FARM =
            BUILDINGS.register("treefarm", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_TREE_FARM.get())
                    .setBuildingProducer(BuildingTreeFarm::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "treefarm"))
                    .addBuildingModuleProducer(TREE_FARM_SAPLINGS)
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    // Courier hut worker module; its single slot holds the FACTORY_COURIER job.
    public static final BuildingEntry.ModuleProducer<DeliverymanAssignmentModule, WorkerBuildingModuleView>
            FACTORY_COURIER_WORK = new BuildingEntry.ModuleProducer<>("factory_courier_work",
                    () -> new DeliverymanAssignmentModule(
                            ModJobsCC.FACTORY_COURIER.get(),
                            Skill.Agility,
                            Skill.Adaptability,
                            false,
                            building -> 1),
                    () -> WorkerBuildingModuleView::new);

    /**
     * Uses EmptyView, so the client gets no hut-specific view class, and the only extra module is
     * the courier assignment above. Its job holder is read each time a module instance is created,
     * so the job registry must be filled before any courier hut is built.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> FACTORY_COURIER =
            BUILDINGS.register("factorycourier", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_FACTORY_COURIER.get())
                    .setBuildingProducer(BuildingFactoryCourier::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "factorycourier"))
                    .addBuildingModuleProducer(FACTORY_COURIER_WORK)
                    .createBuildingEntry()
            );

    /**
     * Has its own view class but, like the andesite factory, no extra modules, so no fuel list is
     * attached.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> ELEVATOR =
            BUILDINGS.register("elevator", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_ELEVATOR.get())
                    .setBuildingProducer(BuildingElevator::new)
                    .setBuildingViewProducer(() -> BuildingElevatorView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "elevator"))
                    .createBuildingEntry()
            );

    /**
     * Registered with a dedicated view and no modules beyond what its building class supplies.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> FLUID_HUB =
            BUILDINGS.register("fluidhub", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_FLUID_HUB.get())
                    .setBuildingProducer(BuildingFluidHub::new)
                    .setBuildingViewProducer(() -> BuildingFluidHubView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "fluidhub"))
                    .createBuildingEntry()
            );

    /**
     * Shares EmptyView with the courier and dock, so any state the hut needs on the client must
     * come from its building class rather than a custom view.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> HORSE_STATION =
            BUILDINGS.register("horsestation", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_HORSE_STATION.get())
                    .setBuildingProducer(BuildingHorseStation::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "horsestation"))
                    .createBuildingEntry()
            );

    /**
     * Same bare shape as the horse station: EmptyView and no added module producers.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> DOCK =
            BUILDINGS.register("dock", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_DOCK.get())
                    .setBuildingProducer(BuildingDock::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "dock"))
                    .createBuildingEntry()
            );

    /**
     * Reuses the create farm view and adds the shared fuel list, the same layout as the precision
     * factory and steam plant below.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> BEE_FARM =
            BUILDINGS.register("beefarm", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_BEE_FARM.get())
                    .setBuildingProducer(BuildingBeeFarm::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "beefarm"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    // Spout factory input allowlist module with an icon chooser tab.
    public static final BuildingEntry.ModuleProducer<ItemListModule, ItemListModuleView> SPOUT_INPUTS =
            new BuildingEntry.ModuleProducer<>("itemlist_spoutfactory_inputs",
                    () -> new ItemListModule("spoutfactory_inputs", SpoutInputs.defaults()),
                    () -> () -> new IconItemListView(
                            "stock",
                            "spoutfactory_inputs",
                            Component.translatable("albevo.spoutfactory.inputs_tab"),
                            false,
                            unused -> SpoutInputs.choices()));

    /**
     * Mirrors the tree farm: the custom input list is added ahead of the fuel list. The module key
     * "itemlist_spoutfactory_inputs" differs from the list id "spoutfactory_inputs", and the view
     * is passed that same list id.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> SPOUT_FACTORY =
            BUILDINGS.register("spoutfactory", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_SPOUT_FACTORY.get())
                    .setBuildingProducer(BuildingSpoutFactory::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "spoutfactory"))
                    .addBuildingModuleProducer(SPOUT_INPUTS)
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    /**
     * Reuses the create farm view and adds only the fuel list module.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> PRECISION_FACTORY =
            BUILDINGS.register("precisionfactory", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_PRECISION_FACTORY.get())
                    .setBuildingProducer(BuildingPrecisionFactory::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "precisionfactory"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    /**
     * Same construction as the precision factory: create farm view plus fuel list.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> STEAM_PLANT =
            BUILDINGS.register("steamplant", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_STEAM_PLANT.get())
                    .setBuildingProducer(BuildingSteamPlant::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "steamplant"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    /**
     * Same construction as the steam plant: create farm view plus fuel list.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> BRASS_FACTORY =
            BUILDINGS.register("brassfactory", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_BRASS_FACTORY.get())
                    .setBuildingProducer(BuildingBrassFactory::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "brassfactory"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );

    /**
     * The hut block comes from HUT_INDUSTRY, whose holder name does not follow the registry path
     * the way the other huts' do, so look it up by that name when tracing the block. Otherwise it
     * is built like the brass factory, with the create farm view and the fuel list.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> INDUSTRIAL_COMPLEX =
            BUILDINGS.register("industrialcomplex", () -> new BuildingEntry.Builder()
                    .setBuildingBlock(ModBlocksCC.HUT_INDUSTRY.get())
                    .setBuildingProducer(BuildingIndustrialComplex::new)
                    .setBuildingViewProducer(() -> BuildingCreateFarmView::new)
                    .setRegistryName(ResourceLocation.fromNamespaceAndPath("albevo", "industrialcomplex"))
                    .addBuildingModuleProducer(BuildingModules.ITEMLIST_FUEL)
                    .createBuildingEntry()
            );
}
