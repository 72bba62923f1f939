/*
 * Job 25, the market payloads: a player's trades from their pockets or the warehouse and the
 * rule and limit edits, with the handlers' rejections (unknown item, no bundles, out of reach,
 * missing permission, nothing to trade).
 */
package com.albevo.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.albevo.market.MarketModule;
import com.albevo.market.MarketRule;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.core.colony.ColonyPermissions;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MarketPayloadTest {
    private record Market(IColony colony, AbstractBuilding warehouse, MarketModule module, ServerPlayer owner, ServerPlayer member) {
        BlockPos at() {
            return warehouse.getPosition();
        }
    }

    private static Market market() {
        TestHost.server();
        IColony colony = TestHost.colony();
        AbstractBuilding w = ModBuildings.wareHouse.get().createBuilding(colony, colony.getCenter(), 1, RotationMirror.NONE, true);
        ServerPlayer owner = new ServerPlayer(TestHost.level(), colony.getCenter().north(3), "Ann");
        ServerPlayer member = new ServerPlayer(TestHost.level(), colony.getCenter().north(3), "Bob");
        ((ColonyPermissions) colony.getPermissions()).setOwner(owner.getUUID());
        ((ColonyPermissions) colony.getPermissions()).addMember(member.getUUID());
        return new Market(colony, w, w.getModule(MarketModule.class, m -> true), owner, member);
    }

    /**
     * Sets the sending player before each send, so each payload's handler sees whichever player
     * was set last as its sender.
     */
    private static void send(ServerPlayer from, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        PacketDistributor.setClientPlayer(from);
        PacketDistributor.sendToServer(payload);
    }

    /**
     * Adds up the stack sizes of every slot holding the item, whatever its components, and gives 0
     * for a handler with no match.
     */
    private static int count(IItemHandler inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            n += inv.getStackInSlot(i).is(item) ? inv.getStackInSlot(i).getCount() : 0;
        }
        return n;
    }

    @Test
    void tradesFromPocketsOrWarehouseAndTheirRejections() {
        Market m = market();
        // Wraps the owner's main inventory only so that the pockets can be counted with the helper
        // above.
        IItemHandler pockets = new PlayerMainInvWrapper(m.owner.getInventory());
        m.owner.getInventory().add(new ItemStack(Items.COBBLESTONE, 64));

        // Asks to sell 3 bundles of cobblestone from the pockets, but the log entry records one
        // bundle and all 64 cobblestone leave the pockets.
        send(m.owner, new MarketTradePayload(m.at(), "minecraft:cobblestone", 3, true, false));
        // Index 0 is the newest entry, as the warehouse check at the end reads the later trade
        // from the same index.
        MarketModule.LogEntry sold = m.module.log().get(0);
        // Putting the three fields in one list checks seller name, bundle count and direction in a
        // single assertion.
        assertEquals(List.of("Ann", 1, true), List.of(sold.who(), sold.bundles(), sold.sell()));
        assertEquals(0, count(pockets, Items.COBBLESTONE));
        assertEquals(sold.emeralds(), count(pockets, Items.EMERALD));
        // Exactly one message arrives: the sell confirmation, carrying the bundle count and the
        // emeralds from the log entry.
        assertEquals(List.of(Component.translatable("albevo.market.done.sell", 1, sold.emeralds())), m.owner.getReceivedMessages());

        // Unknown items, no bundles and players out of reach get no answer.
        send(m.owner, new MarketTradePayload(m.at(), "minecraft:dirt", 1, true, false));
        // A buy of zero bundles from the pockets is rejected with no reply.
        send(m.owner, new MarketTradePayload(m.at(), "minecraft:cobblestone", 0, false, false));
        // This player stands 70 blocks north of the warehouse and is made an officer, so
        // permission cannot be what stops the trade.
        ServerPlayer far = new ServerPlayer(TestHost.level(), m.at().north(70), "Far");
        ((ColonyPermissions) m.colony.getPermissions()).addOfficer(far.getUUID());
        far.getInventory().add(new ItemStack(Items.FLINT, 16));
        send(far, new MarketTradePayload(m.at(), "minecraft:flint", 1, true, false));
        // None of the three rejected sends adds a message or a log entry, so the owner still holds
        // only the first confirmation.
        assertTrue(far.getReceivedMessages().isEmpty());
        assertEquals(1, m.owner.getReceivedMessages().size());
        assertEquals(1, m.module.log().size());

        // Members may trade their own goods but not the warehouse's.
        send(m.member, new MarketTradePayload(m.at(), "minecraft:flint", 1, true, false));
        send(m.member, new MarketTradePayload(m.at(), "minecraft:flint", 1, false, true));
        // The messages follow the order of the sends: a pocket sale with no flint in the pockets
        // gives "none", and a warehouse trade by a member is denied.
        assertEquals(List.of(Component.translatable("albevo.market.done.none"), Component.translatable("albevo.market.denied")),
                m.member.getReceivedMessages());

        // Stocks the warehouse with 30 emeralds, which pay for the owner's warehouse purchase
        // below.
        ItemHandlerHelper.insertItemStacked(m.warehouse.getItemHandlerCap(), new ItemStack(Items.EMERALD, 30), false);
        send(m.owner, new MarketTradePayload(m.at(), "minecraft:flint", 1, false, true));
        assertEquals(16, count(m.warehouse.getItemHandlerCap(), Items.FLINT));
        // The purchase is the newest log entry, and its emerald price is what the warehouse lost.
        assertEquals(30 - m.module.log().get(0).emeralds(), count(m.warehouse.getItemHandlerCap(), Items.EMERALD));
    }

    @Test
    void ruleEditsNeedManagersAndAKnownItem() {
        Market m = market();
        MarketRule flint = new MarketRule("minecraft:flint", 10, 0, true, 20, 8);
        // The last argument is the daily limit; this member's edit is denied and nothing is
        // stored.
        send(m.member, new MarketRulePayload(m.at(), flint, false, 5));
        assertEquals(List.of(Component.translatable("albevo.market.denied")), m.member.getReceivedMessages());
        assertTrue(m.module.rules().isEmpty());

        // The limit rides along even when the item is unknown.
        send(m.owner, new MarketRulePayload(m.at(), new MarketRule("minecraft:dirt", 1, 0, false, 0, 5), false, 7));
        // The dirt rule is dropped, yet the limit of 7 is still applied.
        assertTrue(m.module.rules().isEmpty());
        assertEquals(7, m.module.dailyLimit());

        // A limit of -1 leaves the earlier 7 in place, and the rule is stored in its normalized
        // form.
        send(m.owner, new MarketRulePayload(m.at(), flint, false, -1));
        assertEquals(List.of(flint.normalized()), m.module.rules());
        assertEquals(7, m.module.dailyLimit());
        // The true flag removes the flint rule, and a limit of 0 is applied as a real value,
        // unlike -1.
        send(m.owner, new MarketRulePayload(m.at(), flint, true, 0));
        assertTrue(m.module.rules().isEmpty());
        assertEquals(0, m.module.dailyLimit());
    }
}
