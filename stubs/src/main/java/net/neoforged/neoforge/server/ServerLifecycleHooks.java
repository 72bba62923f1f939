package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

// Stand-in for NeoForge's ServerLifecycleHooks: tracks the running server and posts the lifecycle events.
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;
    private static volatile boolean managed;

    private ServerLifecycleHooks() {
    }

    /**
     * The running server: the one passed to the handle* entries once they are used; before that, the last
     * server the host made, while it runs.
     */
    public static MinecraftServer getCurrentServer() {
        if (managed) {
            return currentServer;
        }
        MinecraftServer last = MinecraftServer.current();
        return last != null && last.isRunning() ? last : null;
    }

    /** Host entry: the server is starting; it becomes the current server and ServerStartingEvent is posted. */
    public static void handleServerStarting(MinecraftServer server) {
        managed = true;
        currentServer = server;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    /** Host entry: posts ServerStartedEvent. */
    public static void handleServerStarted(MinecraftServer server) {
        managed = true;
        currentServer = server;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Host entry: posts ServerStoppingEvent. */
    public static void handleServerStopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Host entry: posts ServerStoppedEvent and forgets the server. */
    public static void handleServerStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        currentServer = null;
    }
}
