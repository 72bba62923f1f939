/*
 * Carries a building position and a flag from client to server, and on the server flips either the
 * enabled state or the secondary toggle of the colony factory at that position. The codec writes
 * the position and then the boolean. register binds the handler under protocol version "1" as a
 * play-to-server payload. The handler silently drops the request unless every check passes: the
 * sender is a server player within 64 blocks, the position lies in a colony where that player has
 * MANAGE_HUTS, and the building there is an IColonyFactory.
 */
package com.albevo.network;

import com.albevo.building.IColonyFactory;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.ICommonBuilding;
import com.minecolonies.api.colony.permissions.Action;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server request to change a farm's toggles.
 *
 * <p>{@code secondary == false} flips the main enable switch. {@code secondary == true}
 * flips the farm's secondary toggle.
 */
public record ToggleFarmPayload(BlockPos building, boolean secondary) implements CustomPacketPayload {

    /**
     * The id that pairs this payload with its codec and handler on both sides.
     */
    public static final Type<ToggleFarmPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("albevo", "toggle_farm"));

    /**
     * Wire order is the position first, then the boolean, and the constructor takes them in that
     * same order.
     */
    public static final StreamCodec<ByteBuf, ToggleFarmPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ToggleFarmPayload::building,
            ByteBufCodecs.BOOL, ToggleFarmPayload::secondary,
            ToggleFarmPayload::new);

    /** Max squared distance from the player to the building for a toggle to be accepted. */
    static final double MAX_DISTANCE_SQ = 64.0D * 64.0D;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, ToggleFarmPayload::handle);
    }

    static void handle(final ToggleFarmPayload payload, final IPayloadContext context) {
        // The whole body, checks included, runs later on the main thread rather than on the
        // network thread, so colony and building state is read and changed there.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof final ServerPlayer player)) {
                return;
            }
            // Only accept toggles from players near the building.
            if (player.blockPosition().distSqr(payload.building()) > MAX_DISTANCE_SQ) {
                return;
            }
            // Hard-gate on the colony MANAGE_HUTS permission so a client can't toggle a farm
            // in a colony they can't manage.
            final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(player.level(), payload.building());
            if (colony == null || !colony.getPermissions().hasPermission(player, Action.MANAGE_HUTS)) {
                return;
            }
            final ICommonBuilding found = colony.getServerBuildingManager().getBuilding(payload.building());
            // A null building, or one that is not a factory, falls through and nothing changes.
            if (found instanceof final IColonyFactory farm) {
                if (payload.secondary()) {
                    farm.toggleSecondary();
                } else {
                    // The new value is read and then negated, so two requests that arrive together
                    // flip the switch twice and leave it where it was.
                    farm.setEnabled(!farm.isEnabled());
                }
            }
        });
    }
}
