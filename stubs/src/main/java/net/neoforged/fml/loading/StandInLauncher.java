package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;
import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.violetmoon.quark.content.building.block.WoodenPostBlock;

// Host-side entry point of the stand-in (it stands in for NeoForge's loader, which has no such class):
// starts one mod as NeoForge does - builds its mod bus, constructs it (and its client side), fires
// registration, common and client setup and payload registration - and starts, runs and stops a
// server with one overworld, firing the data reload, command registration and lifecycle events.
public final class StandInLauncher {
    /** The commands registered at the last server start. */
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();

    private StandInLauncher() {
    }

    /**
     * Loads a mod: {@code construct} plays its @Mod constructor, {@code client} (may be null) its client
     * @Mod constructor, and {@code subscribers} are classes whose static @SubscribeEvent methods go on the
     * mod bus. Returns the mod bus.
     */
    public static IEventBus loadMod(String modId, String version, BiConsumer<IEventBus, ModContainer> construct,
                                    Consumer<ModContainer> client, Class<?>... subscribers) {
        AllBlocks.init();
        WoodenPostBlock.init();
        for (String host : new String[] {"minecraft", "neoforge", "minecolonies", "structurize", "create", "quark"}) {
            ModList.get().add(new ModContainer(host, "stand-in", null));
        }
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, version, null);
        ModList.get().add(container);
        construct.accept(modBus, container);
        if (client != null) {
            client.accept(container);
        }
        for (Class<?> subscriber : subscribers) {
            modBus.register(subscriber);
        }
        RegisterEvent.postAll(modBus);
        modBus.post(new BlockEntityTypeAddBlocksEvent());
        FMLCommonSetupEvent.fire(modBus);
        if (client != null) {
            modBus.post(new FMLClientSetupEvent());
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        return modBus;
    }

    /** Starts a server with an overworld: data reload, commands, then the starting and started events. */
    public static MinecraftServer startServer() {
        MinecraftServer server = new MinecraftServer();
        server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        reload();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS));
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        return server;
    }

    /** A data reload: every listener the mods add reads the classpath's data folders. */
    public static List<PreparableReloadListener> reload() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        NeoForge.EVENT_BUS.post(event);
        List<PreparableReloadListener> listeners = new ArrayList<>(event.getListeners());
        ResourceManager resources = ResourceManager.classpath();
        for (PreparableReloadListener listener : listeners) {
            listener.reload(resources);
        }
        return listeners;
    }

    /** Ticks the server {@code ticks} times, or fewer if it halts. */
    public static void run(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks && server.isRunning(); i++) {
            server.tickServer();
        }
    }

    public static void stopServer(MinecraftServer server) {
        ServerLifecycleHooks.handleServerStopping(server);
        server.halt(false);
        ServerLifecycleHooks.handleServerStopped(server);
    }
}
