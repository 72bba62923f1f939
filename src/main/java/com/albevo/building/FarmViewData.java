/*
 * The data every factory, farm, elevator and hub sends with its building view: whether the main
 * switch is on, the status lines, and the secondary switch's state, where a negative value hides
 * the second button. serializeToView writes it after the base view data and the client view
 * reads it back in the same order.
 */
package com.albevo.building;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/** View sync record of a building's switches and status lines. */
public record FarmViewData(boolean enabled, List<Component> lines, int secondary) {

    /** What a view holds before its first sync: off, no lines, no second button. */
    public static final FarmViewData EMPTY = new FarmViewData(false, List.of(), -1);

    public static void write(final RegistryFriendlyByteBuf buf, final FarmViewData data) {
        buf.writeBoolean(data.enabled());
        buf.writeVarInt(data.lines().size());
        for (final Component line : data.lines()) {
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, line);
        }
        buf.writeVarInt(data.secondary());
    }

    public static FarmViewData read(final RegistryFriendlyByteBuf buf) {
        final boolean enabled = buf.readBoolean();
        final int count = buf.readVarInt();
        final List<Component> lines = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            lines.add(ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf));
        }
        return new FarmViewData(enabled, List.copyOf(lines), buf.readVarInt());
    }
}
