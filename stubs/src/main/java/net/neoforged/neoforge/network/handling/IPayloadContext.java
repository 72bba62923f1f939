package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the delivery.
public interface IPayloadContext {
    /** The player the payload came from (server side) or the local player (client side). */
    Player player();

    /** Runs the task on the main thread; the host is single-threaded, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
