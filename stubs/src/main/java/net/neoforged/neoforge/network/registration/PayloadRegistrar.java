package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Stand-in for NeoForge's PayloadRegistrar: records each payload's codec and handler; the host
// delivers a sent payload by encoding and decoding it with its codec and running the handler.
public class PayloadRegistrar {
    /**
     * NeoForge keeps registrations per network setup and negotiates the version; this stub keeps
     * one static map shared by every registrar and never reads the version.
     */
    private static final Map<ResourceLocation, Registration<?>> SERVERBOUND = new ConcurrentHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public String version() {
        return version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (SERVERBOUND.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " registered twice");
        }
        return this;
    }

    /** Host-side: whether a client-to-server payload of this id has a handler. */
    public static boolean isServerbound(ResourceLocation id) {
        return SERVERBOUND.containsKey(id);
    }

    /** Host-side: forgets every registration (e.g. between test runs). */
    public static void clear() {
        SERVERBOUND.clear();
    }

    /** Host-side: delivers `payload` as sent by `player` to its server handler, through the codec. */
    public static void deliverToServer(CustomPacketPayload payload, Player player) {
        Registration<?> registration = SERVERBOUND.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No server handler registered for payload " + payload.type().id());
        }
        registration.deliver(payload, player);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                IPayloadHandler<T> handler) {
        void deliver(CustomPacketPayload payload, Player player) {
            @SuppressWarnings("unchecked")
            T typed = (T) payload;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
            codec.encode(buf, typed);
            T received = codec.decode(buf);
            if (buf.readableBytes() != 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left "
                        + buf.readableBytes() + " bytes unread");
            }
            handler.handle(received, new IPayloadContext() {
                @Override
                public Player player() {
                    return player;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    // Runs the task at once on the calling thread, unlike NeoForge, which queues
                    // it for the main thread.
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            });
        }
    }
}
