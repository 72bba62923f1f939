/*
 * Job 1-2: the mod's start registers its content, setup wires payloads and Structurize's placement
 * handlers; the client start plugs in the config screen and client setup logs its line. (Job 3, the
 * config, is ConfigTest.)
 */
package com.albevo;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.building.ModBuildingsCC;
import com.albevo.courier.OfficeResolverFactory;
import com.albevo.market.MarketModules;
import com.albevo.market.MarketResolverFactory;
import com.albevo.network.ElevatorFloorPayload;
import com.albevo.network.MarketRulePayload;
import com.albevo.network.MarketTradePayload;
import com.albevo.network.ToggleFarmPayload;
import com.albevo.placement.EncasedKineticPlacementHandler;
import com.albevo.placement.KineticDataPlacementHandler;
import com.albevo.placement.ManualFinishPlacementHandler;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/**
 * Each test calls TestHost.server() first; only the first call loads the mod and starts the
 * server, so these tests share one started mod and may run in any order.
 */
class StartTest {
    @Test
    void startRegistersHutsAndBuildings() {
        TestHost.server();
        // Only building keys in the mod's own namespace are counted, so MineColonies' buildings
        // don't affect the expected 19; adding or removing a hut changes this number.
        assertEquals(19, BuiltInRegistries.byKey(CommonMinecoloniesAPIImpl.BUILDINGS).keySet().stream()
                .filter(id -> id.getNamespace().equals(AlbeVo.MODID)).count());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("albevo", "blockhutcreatefarm")));
        // The hut block found by id must be the same block the building entry hands out.
        assertEquals(ModBuildingsCC.CREATE_FARM.get().getBuildingBlock(),
                BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("albevo", "blockhutcreatefarm")));
        // Common setup's queued work: both resolver factories, the market on the warehouse, both validators.
        final List<?> factories = StandardFactoryController.getInstance().getFactories().stream().map(Object::getClass).toList();
        // The factory list holds instances, so it is compared by class; both factories must be
        // present.
        assertTrue(factories.contains(OfficeResolverFactory.class) && factories.contains(MarketResolverFactory.class));
        // Common setup must have added the market producer to the warehouse's module producers.
        assertTrue(ModBuildings.wareHouse.get().getModuleProducers().contains(MarketModules.WAREHOUSE_MARKET));
        assertTrue(InteractionValidatorRegistry.hasStandardPredicate(Component.translatable("albevo.coop.waiting_items")));
        assertTrue(InteractionValidatorRegistry.hasStandardPredicate(Component.translatable("albevo.stable.need_post")));
    }

    @Test
    void setupRegistersPayloadsAndPlacementHandlersInOrder() {
        TestHost.server();
        // Each of the four payload types must be registered as serverbound; the id is the failure
        // message, so a failure names the payload.
        for (ResourceLocation id : List.of(ToggleFarmPayload.TYPE.id(), ElevatorFloorPayload.TYPE.id(),
                MarketTradePayload.TYPE.id(), MarketRulePayload.TYPE.id())) {
            assertTrue(PayloadRegistrar.isServerbound(id), id.toString());
        }
        // Only the last three handlers are checked, so handlers registered earlier in the list
        // don't matter; the test pins these three and their order.
        final List<?> classes = PlacementHandlers.handlers.stream().map(Object::getClass).toList();
        assertEquals(List.of(KineticDataPlacementHandler.class, ManualFinishPlacementHandler.class,
                EncasedKineticPlacementHandler.class), classes.subList(classes.size() - 3, classes.size()));
    }

    @Test
    void clientStartOffersConfigScreenAndSetupLogs() {
        TestHost.server();
        final ModContainer mod = ModList.get().getModContainerById(AlbeVo.MODID).orElseThrow();
        final Object screen = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, "mods");
        assertSame(mod, ((ConfigurationScreen) screen).getContainer());

        // Client setup as NeoForge fires it on a mod bus holding AlbeVoClient's subscriber.
        final IEventBus bus = BusBuilder.builder().build();
        // Registering the class rather than an instance hands its static subscriber methods to the
        // bus.
        bus.register(AlbeVoClient.class);
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final PrintStream old = System.err;
        // Autoflush is on, so each print reaches the buffer before the check reads it.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            bus.post(new FMLClientSetupEvent());
        } finally {
            // Restoring in finally keeps a failed post from leaving stderr pointed at the buffer
            // for later tests.
            System.setErr(old);
        }
        // The captured text is the failure message, so a miss shows what client setup did print.
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("AlbeVo client setup"), err.toString());
    }
}
