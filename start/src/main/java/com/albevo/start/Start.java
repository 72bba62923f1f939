/*
 * The start: plays NeoForge's part, and no more, to start the mod on the stand-in host. It builds
 * the mod bus, constructs AlbeVo and AlbeVoClient, fires registration, setup and payload
 * registration, starts a server (data reload, commands, server start), ticks it for a while and
 * stops it, printing what was registered. With -Dalbevo.genBlueprints=<folder> the server start
 * writes every blueprint there and halts, as AlbeVo does.
 */
package com.albevo.start;

import com.albevo.AlbeVo;
import com.albevo.AlbeVoClient;
import com.albevo.market.MarketCatalog;
import com.albevo.network.ElevatorFloorPayload;
import com.albevo.network.MarketRulePayload;
import com.albevo.network.MarketTradePayload;
import com.albevo.network.ToggleFarmPayload;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        StandInLauncher.loadMod(AlbeVo.MODID, "1.0.0", AlbeVo::new, AlbeVoClient::new, AlbeVoClient.class);
        print("blocks", Registries.BLOCK);
        print("items", Registries.ITEM);
        print("creative tabs", Registries.CREATIVE_MODE_TAB);
        print("building entries", CommonMinecoloniesAPIImpl.BUILDINGS);
        print("jobs", CommonMinecoloniesAPIImpl.JOBS);
        System.out.println("payloads to the server: "
                + PayloadRegistrar.isServerbound(ToggleFarmPayload.TYPE.id()) + " "
                + PayloadRegistrar.isServerbound(ElevatorFloorPayload.TYPE.id()) + " "
                + PayloadRegistrar.isServerbound(MarketTradePayload.TYPE.id()) + " "
                + PayloadRegistrar.isServerbound(MarketRulePayload.TYPE.id()));
        System.out.println("placement handlers: " + PlacementHandlers.handlers.stream()
                .map(h -> h.getClass().getSimpleName()).toList());

        MinecraftServer server = StandInLauncher.startServer();
        System.out.println("commands: " + StandInLauncher.COMMANDS.getRoot().getChildren().stream()
                .map(c -> c.getName()).toList());
        System.out.println("market catalog: " + MarketCatalog.all().size() + " items");
        StandInLauncher.run(server, 200);
        System.out.println("server ran " + server.getTickCount() + " ticks");
        StandInLauncher.stopServer(server);
    }

    private static <T> void print(String what, ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = BuiltInRegistries.byKey(key);
        System.out.println(what + ": " + registry.keySet().stream()
                .filter(id -> id.getNamespace().equals(AlbeVo.MODID)).sorted().toList());
    }
}
