package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

import java.util.function.BooleanSupplier;

// Stand-in for NeoForge's ServerTickEvent: posted before (Pre) and after (Post) each server tick.
public abstract class ServerTickEvent extends Event {
    private final BooleanSupplier hasTime;
    private final MinecraftServer server;

    protected ServerTickEvent(BooleanSupplier hasTime, MinecraftServer server) {
        this.hasTime = hasTime;
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasTime() {
        return hasTime.getAsBoolean();
    }

    public static class Pre extends ServerTickEvent {
        public Pre(BooleanSupplier hasTime, MinecraftServer server) {
            super(hasTime, server);
        }

        /**
         * With this constructor hasTime always reports true, whatever time the tick has left.
         */
        public Pre(MinecraftServer server) {
            super(() -> true, server);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(BooleanSupplier hasTime, MinecraftServer server) {
            super(hasTime, server);
        }

        public Post(MinecraftServer server) {
            super(() -> true, server);
        }
    }
}
