/*
 * Sends one market rule edit from client to server. The handler resolves the Warehouse's
 * MarketModule with warehouse-level access, applies a non-negative daily limit, then sets or
 * removes the rule for the named item and marks the module changed. write and read mirror each
 * other field by field, so any new rule field must be added to both at the same position.
 */
package com.albevo.network;

import com.albevo.market.MarketCatalog;
import com.albevo.market.MarketModule;
import com.albevo.market.MarketRule;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server automation edit: set the standing rule for one item on one Warehouse's
 * market, or clear it, and optionally set the daily limit.
 *
 * <p>{@code remove} is an explicit flag rather than an encoded empty rule. A negative
 * {@code limit} leaves the daily limit unchanged.</p>
 */
public record MarketRulePayload(BlockPos warehouse, MarketRule rule, boolean remove, int limit)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MarketRulePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("albevo", "market_rule"));

    public static final StreamCodec<FriendlyByteBuf, MarketRulePayload> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> p.write(buf),
            buf -> read(buf));

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(warehouse);
        buf.writeUtf(rule.item());
        buf.writeInt(rule.sellAbove());
        buf.writeVarInt(rule.minSellPrice());
        buf.writeBoolean(rule.buyForRequests());
        buf.writeVarInt(rule.keepAtLeast());
        buf.writeVarInt(rule.maxBuyPrice());
        buf.writeBoolean(remove);
        // The daily cap rides the same edit.
        buf.writeInt(limit);
    }

    private static MarketRulePayload read(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // Arguments are read in the exact order write emits them: item name, sellAbove,
        // minSellPrice, buyForRequests, keepAtLeast, maxBuyPrice.
        MarketRule r = new MarketRule(buf.readUtf(), buf.readInt(), buf.readVarInt(), buf.readBoolean(),
                buf.readVarInt(), buf.readVarInt());
        // The remove flag and the limit come after the rule, matching the tail of write.
        return new MarketRulePayload(pos, r, buf.readBoolean(), buf.readInt());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, MarketRulePayload::handle);
    }

    static void handle(MarketRulePayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Passing true asks MarketAccess for the permission a Warehouse-side edit needs; an
            // unreachable, missing or denied market ends the edit here.
            MarketModule m = MarketTradePayload.marketFor(player, p.warehouse(), true);
            if (m == null) return;

            // The limit is applied before the item is validated, so an edit naming an unknown item
            // still changes the limit; -1 leaves it alone, while 0 sets it to 0.
            if (p.limit() >= 0) m.setDailyLimit(p.limit());
            // Rules name a real item or they're inert — the catalog is the validator.
            if (!p.rule().item().isEmpty() && MarketCatalog.get(p.rule().item()) != null) {
                if (p.remove()) {
                    m.removeRule(p.rule().item());
                } else {
                    m.setRule(p.rule());
                }
            }
            // changed runs even when neither the limit nor the rule was touched.
            m.changed();
        });
    }
}
