/*
 * Carries a hut position and an up-or-down flag from client to server. The handler checks that the
 * sender is a server player within 64 blocks of the hut who has hut-managing permission in that
 * colony. It then asks the BuildingElevator there to order the next floor and sends its answer
 * back as a chat message.
 */
package com.albevo.network;

import com.albevo.building.BuildingElevator;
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
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Asks an Elevator to travel to the floor above or below. The player names a direction,
 * never an absolute level.
 */
public record ElevatorFloorPayload(BlockPos building, boolean up) implements CustomPacketPayload {

    public static final Type<ElevatorFloorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("albevo", "elevator_floor"));

    /**
     * Wire layout is the block position followed by one boolean, decoded back through the record
     * constructor in the same order.
     */
    public static final StreamCodec<ByteBuf, ElevatorFloorPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ElevatorFloorPayload::building,
            ByteBufCodecs.BOOL, ElevatorFloorPayload::up,
            ElevatorFloorPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered for client-to-server play only, under registrar version 1.
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, ElevatorFloorPayload::handle);
    }

    static void handle(ElevatorFloorPayload payload, IPayloadContext context) {
        // The checks and the elevator call run through enqueueWork, on the main thread, not on the
        // network thread that decoded the packet.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // The player must be within reach of the hut.
            if (player.blockPosition().distSqr(payload.building()) > 64.0 * 64.0) {
                return;
            }
            IColony colony = IColonyManager.getInstance()
                    .getColonyByPosFromWorld(player.level(), payload.building());
            if (colony == null || !colony.getPermissions().hasPermission(player, Action.MANAGE_HUTS)) {
                return;
            }
            ICommonBuilding building = colony.getServerBuildingManager().getBuilding(payload.building());
            // Any other building at that position, or none, is ignored without a reply.
            if (building instanceof BuildingElevator elevator) {
                player.sendSystemMessage(elevator.orderFloor(payload.up()));
            }
        });
    }
}
