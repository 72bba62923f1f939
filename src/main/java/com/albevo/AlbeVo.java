/*
 * Registers the mod's blocks, items, creative tab, buildings, jobs, network payloads and common
 * config on the mod event bus when the constructor runs, then wires everything else during common
 * setup. Setup work that writes into MineColonies and Structurize registries is queued onto the
 * main thread. Game-bus listeners for ticks, deaths and server start or stop are attached
 * directly, and each travel or rescue ticker is paired with a stopping or stopped hook of the same
 * class. A system property can turn a server start into a one-shot blueprint export that halts the
 * server afterwards.
 */
package com.albevo;

import com.albevo.block.ModBlocksCC;
import com.albevo.building.ModBuildingsCC;
import com.albevo.coop.CoopRegistry;
import com.albevo.job.ModJobsCC;
import com.albevo.placement.EncasedKineticPlacementHandler;
import com.albevo.placement.KineticDataPlacementHandler;
import com.albevo.placement.ManualFinishPlacementHandler;
import com.albevo.placement.ManualFinishTracker;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.minecolonies.api.tileentities.MinecoloniesTileEntities;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Bridges Create and MineColonies.
 */
@Mod(AlbeVo.MODID)
public class AlbeVo {
    public static final String MODID = "albevo";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These deferred registers only collect suppliers here; they create nothing until the
     * constructor attaches them to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Registered as main in this mod's namespace and placed after the vanilla spawn-egg tab. The
     * icon supplier is evaluated lazily, so the farm hut item holder is resolved only when the tab
     * is drawn, which is after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = CREATIVE_MODE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.albevo"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> ModBlocksCC.HUT_CREATE_FARM_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Lists every entry of ITEMS in registration order, so any item added
                        // through ITEMS appears in the tab without touching this code, and items
                        // registered by other means never do.
                        for (DeferredHolder<Item, ? extends Item> item : ITEMS.getEntries()) {
                            output.accept(item.get());
                        }
                    })
                    .build());

    /**
     * NeoForge calls this with the mod bus and container while registries are still closed, so the
     * constructor only subscribes listeners and attaches registers.
     */
    public AlbeVo(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        // Each payload's static register method is subscribed by reference, and the bus infers the
        // event type from that method's parameter.
        modEventBus.addListener(com.albevo.network.ToggleFarmPayload::register);
        modEventBus.addListener(com.albevo.network.ElevatorFloorPayload::register);
        modEventBus.addListener(com.albevo.network.MarketTradePayload::register);
        modEventBus.addListener(com.albevo.network.MarketRulePayload::register);

        // eigene Hütten-Blöcke beim MineColonies-Gebäude-BlockEntity-Typ anmelden
        modEventBus.addListener(
                (BlockEntityTypeAddBlocksEvent event) -> event.modify(
                        MinecoloniesTileEntities.BUILDING.get(),
                        ModBlocksCC.HUT_CREATE_FARM.get(),
                        ModBlocksCC.HUT_COBBLE_FACTORY.get(),
                        ModBlocksCC.HUT_GRAVEL_WASH.get(),
                        ModBlocksCC.HUT_ANDESITE_FACTORY.get(),
                        ModBlocksCC.HUT_ALLOY_FACTORY.get(),
                        ModBlocksCC.HUT_WATERMILL.get(),
                        ModBlocksCC.HUT_WINDMILL.get(),
                        ModBlocksCC.HUT_TREE_FARM.get(),
                        ModBlocksCC.HUT_FACTORY_COURIER.get(),
                        ModBlocksCC.HUT_ELEVATOR.get(),
                        ModBlocksCC.HUT_FLUID_HUB.get(),
                        ModBlocksCC.HUT_BEE_FARM.get(),
                        ModBlocksCC.HUT_SPOUT_FACTORY.get(),
                        ModBlocksCC.HUT_STEAM_PLANT.get(),
                        ModBlocksCC.HUT_PRECISION_FACTORY.get(),
                        ModBlocksCC.HUT_BRASS_FACTORY.get(),
                        ModBlocksCC.HUT_INDUSTRY.get(),
                        ModBlocksCC.HUT_HORSE_STATION.get(),
                        ModBlocksCC.HUT_DOCK.get()));

        // Runs before the registers are attached; a DeferredRegister accepts new entries until its
        // registry event fires and rejects them afterwards.
        ModBlocksCC.init();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        ModBuildingsCC.BUILDINGS.register(modEventBus);
        ModJobsCC.JOBS.register(modEventBus);
        // Registered as COMMON, so both sides load it; the values in Config can be read only after
        // NeoForge has loaded this file.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /** Mit -Dalbevo.genBlueprints=&lt;Ordner&gt; schreibt der Server die Blueprints dorthin
     *  und hält danach an. */
    private static void generateBlueprintsIfAsked(net.neoforged.neoforge.event.server.ServerStartedEvent event) {
        // A null or blank property means a normal server start: nothing is written and the server
        // keeps running.
        String out = System.getProperty("albevo.genBlueprints");
        if (out == null || out.isBlank()) return;
        try {
            com.albevo.dev.BlueprintGenerator.writeAll(
                    java.nio.file.Path.of(out), event.getServer().registryAccess());
            LOGGER.info("Wrote Create farm blueprints to {}", out);
        } catch (java.io.IOException e) {
            LOGGER.error("Blueprint generation failed", e);
        }
        // Reached after success and after an IOException alike, so once the property is set, the
        // server stops whether writing worked or not.
        event.getServer().halt(false);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs this block on the main thread after the parallel setup phase, so the
        // writes into shared MineColonies and Structurize registries happen one after another.
        event.enqueueWork(() -> {
            // der Factory-Courier bekommt denselben Sound-Satz wie MineColonies' Deliveryman
            com.minecolonies.api.sounds.ModSoundEvents.CITIZEN_SOUND_EVENTS.computeIfAbsent(
                    ModJobsCC.FACTORY_COURIER_ID.getPath(),
                    k -> com.minecolonies.api.sounds.ModSoundEvents.CITIZEN_SOUND_EVENTS.get("deliveryman"));
            com.minecolonies.api.colony.requestsystem.StandardFactoryController
                    .getInstance().registerNewFactory(new com.albevo.courier.OfficeResolverFactory());
            com.minecolonies.api.colony.requestsystem.StandardFactoryController
                    .getInstance().registerNewFactory(new com.albevo.market.MarketResolverFactory());
            com.albevo.market.MarketModules.attachToWarehouse();
            // The three Structurize placement handlers are appended to the global handler list in
            // this order.
            PlacementHandlers.add(new KineticDataPlacementHandler());
            PlacementHandlers.add(new ManualFinishPlacementHandler());
            PlacementHandlers.add(new EncasedKineticPlacementHandler());
            // Building construction events from MineColonies' own bus feed ManualFinishTracker,
            // whose server-tick listener is attached below on the NeoForge bus, so the tracker is
            // driven from both buses.
            com.minecolonies.api.IMinecoloniesAPI.getInstance().getEventBus().subscribe(
                    com.minecolonies.api.eventbus.events.colony.buildings.BuildingConstructionModEvent.class,
                    ManualFinishTracker::onBuildingConstructed);
            // Pairs a translation key with a citizen predicate in MineColonies' interaction
            // validator registry.
            com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry.registerStandardPredicate(
                    net.minecraft.network.chat.Component.translatable("albevo.coop.waiting_items"),
                    com.albevo.coop.CoopRegistry::isWaitingForItems);
            com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry.registerStandardPredicate(
                    net.minecraft.network.chat.Component.translatable("albevo.stable.need_post"),
                    citizen -> {
                        // A missing colony, or a world that is not a ServerLevel, yields false, so
                        // the need-post check only ever runs against a server level.
                        var colony = citizen.getColony();
                        if (colony != null && colony.getWorld() instanceof net.minecraft.server.level.ServerLevel level)
                            return com.albevo.horse.PackAnimals.needsPost(level, colony);
                        return false;
                    });
        });
        // Game-bus listeners are attached here rather than inside the queued block; the bus takes
        // each event type from the referenced method's parameter.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(ManualFinishTracker::onServerTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.albevo.market.MarketCatalogLoader::register);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(CoopRegistry::onServerTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.albevo.factory.FactoryTicker::onServerTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.lift.LiftTravel::onEntityTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.lift.LiftTravel::onServerStopped);
        // The lambda's parameter type is written out because the bus reads the event type from it.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.server.ServerStoppedEvent e) -> com.albevo.lift.LiftShafts.clear());
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.horse.HorseTravel::onEntityTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.horse.HorseTravel::onServerStopping);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.horse.PackTravel::onEntityTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.ai.PitRescue::onEntityTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.ai.PitRescue::onServerStopping);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.ai.NearGoalRescue::onEntityTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.ai.NearGoalRescue::onServerStopping);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.horse.PackTravel::onInvulnerabilityCheck);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.horse.PackTravel::onDeath);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.horse.PackTravel::onServerStopping);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.boat.BoatTravel::onEntityTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.albevo.boat.BoatTravel::onServerStopping);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.server.ServerStoppedEvent e) ->
                        com.albevo.industry.IndustryBuffs.clear());
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.server.ServerStoppedEvent e) ->
                        com.albevo.courier.FactoryCouriers.clear());
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.albevo.debug.StuckWatcher::onServerTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.albevo.ai.BuilderHutPickup::onServerTick);
        // This stopping hook pairs with CoopRegistry's server-tick listener registered above.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(CoopRegistry::onServerStopping);
        // Registered on the game bus, so it runs on every server start but does nothing unless the
        // property is set.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(AlbeVo::generateBlueprintsIfAsked);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.albevo.dev.DevCommands::register);
        // Reports each dependency's version from the loaded mod list, or MISSING when that mod id
        // is absent, so this line never fails on a missing mod.
        net.neoforged.fml.ModList mods = net.neoforged.fml.ModList.get();
        LOGGER.info("AlbeVo setup: create={}, minecolonies={}",
                mods.getModContainerById("create").map(c -> c.getModInfo().getVersion().toString()).orElse("MISSING"),
                mods.getModContainerById("minecolonies").map(c -> c.getModInfo().getVersion().toString()).orElse("MISSING"));
    }
}
