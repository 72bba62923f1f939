package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Stand-in for NeoForge's PacketDistributor: the host has no connection, so a payload sent to the server
// is handed straight to its registered server handler, as sent by the host's client player.
public final class PacketDistributor {
    private static Player clientPlayer;

    private PacketDistributor() {
    }

    /** Host entry: the player whose client sends payloads to the server (normally a ServerPlayer in the host). */
    public static void setClientPlayer(Player player) {
        clientPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientPlayer == null) {
            throw new IllegalStateException("No client player set to send " + payload.type().id() + " from");
        }
        PayloadRegistrar.deliverToServer(payload, clientPlayer);
        for (CustomPacketPayload next : payloads) {
            PayloadRegistrar.deliverToServer(next, clientPlayer);
        }
    }
}
