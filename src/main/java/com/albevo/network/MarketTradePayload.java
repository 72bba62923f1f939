/*
 * Handles a player's market trade request on the server. After the reach, colony, module and
 * permission checks in marketFor, the item name is looked up in MarketCatalog and the bundle count
 * is clamped. MarketTrades.sell or buy then runs against either the Warehouse's item handler or
 * the player's main inventory, and items that don't fit are dropped through an overflow consumer.
 * A trade that moves at least one bundle is logged on the module, marks it changed and is reported
 * with its counts; otherwise the player only gets a nothing-done message. marketFor is shared with
 * MarketRulePayload.
 */
package com.albevo.network;

import com.albevo.Config;
import com.albevo.market.MarketAccess;
import com.albevo.market.MarketCatalog;
import com.albevo.market.MarketData;
import com.albevo.market.MarketItem;
import com.albevo.market.MarketModule;
import com.albevo.market.MarketTrades;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.permissions.Action;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Client -> server: trade {@code bundles} of one named item at the Warehouse.
 *
 * <p>Never a catalog index. The client names the item and the server resolves it
 * against the {@link MarketCatalog}, so an unknown name degrades to "item not found".</p>
 */
public record MarketTradePayload(BlockPos warehouse, String item, int bundles, boolean sell, boolean fromWarehouse)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MarketTradePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("albevo", "market_trade"));

    public static final StreamCodec<FriendlyByteBuf, MarketTradePayload> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> p.write(buf),
            buf -> read(buf));

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(warehouse);
        buf.writeUtf(item);
        buf.writeVarInt(bundles);
        buf.writeBoolean(sell);
        buf.writeBoolean(fromWarehouse);
    }

    private static MarketTradePayload read(FriendlyByteBuf buf) {
        // Fields are read in the order write emits them: position, item name, bundle count, sell
        // flag, fromWarehouse flag.
        return new MarketTradePayload(buf.readBlockPos(), buf.readUtf(), buf.readVarInt(), buf.readBoolean(),
                buf.readBoolean());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, MarketTradePayload::handle);
    }

    /** Cap on a single request, in bundles. */
    static final int MAX_BUNDLES = 10_000;

    /**
     * Resolves the warehouse at {@code pos} and the authorized {@link MarketModule} riding
     * it, or null — reporting a denial when the caller lacks the needed permission.
     */
    @Nullable
    static MarketModule marketFor(ServerPlayer player, BlockPos warehouse, boolean fromWarehouse) {
        // Reach is 64 blocks, tested on squared distance against 4096.
        if (player.blockPosition().distSqr(warehouse) > 64.0 * 64.0) return null;
        IColony colony = IColonyManager.getInstance()
                .getColonyByPosFromWorld(player.level(), warehouse);
        IBuilding b = colony == null ? null
                : colony.getServerBuildingManager().getBuilding(warehouse);
        MarketModule m = b == null ? null : b.getModule(MarketModule.class, x -> true);
        // A missing colony, building or MarketModule returns null silently; only a permission
        // refusal tells the player.
        if (m == null) return null;
        // The player's hut access and hut management permissions are both passed, and MarketAccess
        // decides from them and fromWarehouse whether this kind of trade is allowed.
        if (!MarketAccess.allowed(colony.getPermissions().hasPermission(player, Action.ACCESS_HUTS),
                colony.getPermissions().hasPermission(player, Action.MANAGE_HUTS),
                fromWarehouse)) {
            player.sendSystemMessage(Component.translatable("albevo.market.denied"));
            return null;
        }
        return m;
    }

    static void handle(MarketTradePayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel level)) return;
            // A disabled market drops the request without any message.
            if (!Config.MARKET_ENABLED.get()) return;

            MarketModule m = marketFor(player, p.warehouse(), p.fromWarehouse());
            MarketItem item = MarketCatalog.get(p.item());
            // Zero or negative bundle counts and names not in the catalog end here without a
            // reply.
            if (m == null || item == null || p.bundles() <= 0) return;

            int n = Math.min(MAX_BUNDLES, p.bundles());
            MarketData data = MarketData.of(level);

            // The account being drawn from: the Warehouse's inventory, or the player's own.
            IItemHandler goods;
            Consumer<ItemStack> overflow;
            if (p.fromWarehouse()) {
                IBuilding b = IColonyManager.getInstance()
                        .getColonyByPosFromWorld(level, p.warehouse())
                        .getServerBuildingManager().getBuilding(p.warehouse());
                goods = b.getItemHandlerCap();
                BlockPos at = p.warehouse();
                // Warehouse overflow lands centered on the hut position, one block above it.
                overflow = s -> Containers.dropItemStack(level,
                        at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, s);
            } else {
                goods = new PlayerMainInvWrapper(player.getInventory());
                overflow = s -> player.drop(s, false);
            }
            if (goods == null) return;

            // goods is passed twice, as the inventory paid from and the one received into;
            // data::setDirty is handed over so MarketTrades can mark the saved market data when
            // the book changes.
            MarketTrades.Result r = p.sell()
                    ? MarketTrades.sell(data.book(), data::setDirty, item, n, goods, goods, overflow)
                    : MarketTrades.buy(data.book(), data::setDirty, item, n, goods, goods, overflow);

            if (r.bundles() <= 0) {
                player.sendSystemMessage(Component.translatable("albevo.market.done.none"));
                return;
            }

            // The log entry stores game time, player name, item, emeralds and the bundles the
            // trade actually completed, not the requested count.
            m.record(new MarketModule.LogEntry(level.getGameTime(), player.getName().getString(), item.item(),
                    r.bundles(), p.sell(), r.emeralds()));
            m.changed();

            // The reply reports the completed bundles and emeralds from the result.
            player.sendSystemMessage(Component.translatable(p.sell()
                    ? "albevo.market.done.sell" : "albevo.market.done.buy",
                    r.bundles(), r.emeralds()));
        });
    }
}
