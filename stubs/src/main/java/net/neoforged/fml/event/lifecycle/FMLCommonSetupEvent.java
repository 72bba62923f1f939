package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.IEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

// Stand-in for NeoForge's FMLCommonSetupEvent: mod-bus setup event; enqueued work runs after all listeners.
public class FMLCommonSetupEvent extends net.neoforged.bus.api.Event {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public FMLCommonSetupEvent() {
    }

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(runnable);
        futures.add(future);
        return future;
    }

    /** Host-side: runs the enqueued work in order on the calling thread; a failure propagates after completing its future. */
    public void runEnqueuedWork() {
        for (int i = 0; i < work.size(); i++) {
            try {
                work.get(i).run();
                futures.get(i).complete(null);
            } catch (RuntimeException e) {
                futures.get(i).completeExceptionally(e);
                throw e;
            }
        }
        work.clear();
        futures.clear();
    }

    /** Host entry: posts the event on the mod bus, then runs the enqueued work. */
    public static FMLCommonSetupEvent fire(IEventBus modBus) {
        FMLCommonSetupEvent event = modBus.post(new FMLCommonSetupEvent());
        event.runEnqueuedWork();
        return event;
    }
}
