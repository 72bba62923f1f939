/*
 * Job 25: the market at the warehouse. End to end, a player picks an item in the market window,
 * saves a stock rule and a daily limit, the colony tick buys up to the rule and the log page shows
 * the purchase. Then the price book, the catalog merge and loader, the rule sizing, the trades, the
 * module's limit and notice, and the resolver buying for a request.
 */
package com.albevo.market;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.albevo.building.ModBuildingsCC;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.controls.TextField;
import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.blockui.views.ScrollingList;
import com.ldtteam.blockui.views.SwitchView;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.core.colony.ColonyPermissions;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/**
 * The tests build modules, books and rules directly, except the first and last, which run the full
 * warehouse on the TestHost server.
 */
class MarketTest {
    /**
     * The three pricing parameters are shared by every book the tests create directly.
     */
    private static final MarketPrice.Params PARAMS = new MarketPrice.Params(0.25, 0.1, 0.15);
    /**
     * The flint entry is built as item, bundle, base price and daily volume. A bundle is 16, so 32
     * flint is two bundles.
     */
    private static final MarketItem FLINT = new MarketItem("minecraft:flint", 16, 4, 20);

    static AbstractBuilding warehouse(IColony colony, int emeralds) {
        AbstractBuilding w = ModBuildings.wareHouse.get().createBuilding(colony, colony.getCenter(), 1, RotationMirror.NONE, true);
        // The emeralds are put into the warehouse's own item handler, which the market pays from.
        put(w.getItemHandlerCap(), Items.EMERALD, emeralds);
        return w;
    }

    static void put(IItemHandler inv, Item item, int n) {
        // Inserts in stacks of at most 64. For example, 100 goes in as 64 then 36, and stacking
        // lets partial slots fill first.
        for (; n > 0; n -= 64) {
            ItemHandlerHelper.insertItemStacked(inv, new ItemStack(item, Math.min(64, n)), false);
        }
    }

    static int count(IItemHandler inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            // Counts every slot holding the item, so amounts split across stacks are summed.
            n += inv.getStackInSlot(i).is(item) ? inv.getStackInSlot(i).getCount() : 0;
        }
        return n;
    }

    private static MarketModuleView sync(AbstractBuilding w, AbstractBuildingView view) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), TestHost.level().registryAccess());
        // Writes the building as the server sends it to a client, then reads it into the view. The
        // market module view then shows the server's current rules and log.
        w.serializeToView(buf, true);
        view.deserialize(buf);
        return view.getModuleView(MarketModuleView.class);
    }

    private static Pane row(BOWindow window, String list, int index) {
        // Takes the pane at the given index of a scrolling list, which is one row of the board or
        // the log.
        return window.findPaneOfTypeByID(list, ScrollingList.class).getChildren().get(index);
    }

    @Test
    void playerSetsARuleInTheWindowAndTheColonyTickBuys() {
        // Starting the server loads the catalog, which is why the cobblestone entry can be read
        // right after.
        TestHost.server();
        assertEquals(new MarketItem("minecraft:cobblestone", 64, 2, 40), MarketCatalog.get("minecraft:cobblestone"));
        IColony colony = TestHost.colony();
        AbstractBuilding w = warehouse(colony, 100);
        // The player is made colony owner and set as the client player, so the window's actions go
        // through as this player.
        ServerPlayer player = new ServerPlayer(TestHost.level(), colony.getCenter().north(3), "Ann");
        ((ColonyPermissions) colony.getPermissions()).setOwner(player.getUUID());
        PacketDistributor.setClientPlayer(player);

        AbstractBuildingView view = w.getBuildingType().produceBuildingView(w.getPosition(), null);
        MarketModuleView market = sync(w, view);
        BOWindow window = market.getWindow();
        window.open();
        ScrollingList board = window.findPaneOfTypeByID("boardList", ScrollingList.class);
        // Before any search, the board has one row per catalog entry.
        assertEquals(MarketCatalog.all().size(), board.getChildren().size());
        // Searching for "FLINT" in capitals still leaves one row, and the filter applies only on
        // the window's next update.
        window.findPaneOfTypeByID("search", TextField.class).setText("FLINT");
        window.onUpdate();
        assertEquals(1, board.getChildren().size());
        row(window, "boardList", 0).findPaneOfTypeByID("pick", Button.class).click();
        // Picking a row switches the market pages to the trade page, where the rule fields are.
        assertEquals("trade", window.findPaneOfTypeByID("marketPages", SwitchView.class).getCurrentView().getID());

        window.findPaneOfTypeByID("keep", TextField.class).setText("32");
        window.findPaneOfTypeByID("maxBuy", TextField.class).setText("50");
        window.click("saveRule");
        window.findPaneOfTypeByID("limit", TextField.class).setText("30");
        window.click("saveLimit");
        MarketModule module = w.getModule(MarketModule.class, m -> true);
        // Keep and max buy from the window end up as the last two rule fields, and the rule is
        // stored under the flint item id.
        assertEquals(new MarketRule(FLINT.item(), -1, 0, false, 32, 50), module.rule(FLINT.item()));
        assertEquals(30, module.dailyLimit());

        TestHost.tick(20);
        // The colony tick buys flint up to the kept amount, 32, which is two bundles of 16, within
        // both the limit of 30 and max buy of 50.
        assertEquals(32, count(w.getItemHandlerCap(), Items.FLINT));
        MarketModule.LogEntry bought = module.log().get(0);
        assertEquals(List.of(MarketModule.AUTO, FLINT.item(), 2, false), List.of(bought.who(), bought.item(), bought.bundles(), bought.sell()));
        // Exactly the logged emeralds left the warehouse.
        assertEquals(100 - bought.emeralds(), count(w.getItemHandlerCap(), Items.EMERALD));

        // The view is synced again so the log page shows the purchase made after the window
        // opened.
        sync(w, view);
        window.onUpdate();
        window.click("pageLog");
        assertEquals(Component.translatable("albevo.market.log.buy", Component.translatable("albevo.market.log.auto"),
                new ItemStack(Items.FLINT).getHoverName(), 2, bought.emeralds()),
                row(window, "logList", 0).findPaneOfTypeByID("line", Text.class).getText());
    }

    @Test
    void bookPricesFollowPressureAndDays() {
        MarketItem iron = new MarketItem("minecraft:iron_nugget", 32, 100, 20);
        MarketBook book = new MarketBook(PARAMS);
        // The base price of 100 is the sell price, while buying costs 125. The bare buy function
        // turns 1 into 2 and 4 into 5.
        assertEquals(100, book.sellPrice(iron));
        assertEquals(125, book.buyPrice(iron));
        assertEquals(2, MarketPrice.buy(1, PARAMS));
        assertEquals(5, MarketPrice.buy(4, PARAMS));
        assertEquals(400, MarketPrice.sell(100, 1.0, 1000, PARAMS));

        // Each bundle of a batch is priced at the pressure the ones before it left.
        MarketPrice.Quote sold = book.quote(iron, 20, true);
        // Selling 20 bundles of an item with a daily volume of 20 leaves pressure at -1.0. Since
        // later bundles are priced lower, the total falls between 20 at 86 and 20 at 100.
        assertEquals(-1.0, sold.pressureAfter(), 1e-9);
        assertTrue(sold.emeralds() < 20 * 100 && sold.emeralds() > 20 * 86);
        // A quote alone does not move the book; only commit applies its pressure, after which iron
        // sells at 86.
        assertEquals(100, book.sellPrice(iron));
        book.commit(iron, sold);
        assertEquals(86, book.sellPrice(iron));

        assertTrue(book.advanceTo(5, List.of(iron), () -> 0.5));
        // Advancing to a day already reached returns false and adds no history.
        assertFalse(book.advanceTo(5, List.of(iron), () -> 0.5));
        assertArrayEquals(new int[] {86}, book.history(iron));
        // A day later pressure halves; the walk at 0.5 stays at 1.0.
        book.advanceTo(6, List.of(iron), () -> 0.5);
        assertArrayEquals(new int[] {86, 93}, book.history(iron));
        assertEquals(0, book.change(iron), 1e-9);
        // A long gap counts as seven days at most; history keeps seven days.
        book.advanceTo(100, List.of(iron), () -> 0.5);
        assertEquals(-0.5 / 128, book.state(iron).pressure(), 1e-12);
        for (int day = 101; day < 110; day++) {
            book.advanceTo(day, List.of(iron), () -> 0.99);
        }
        // After nine more days, history still holds seven entries.
        assertEquals(7, book.history(iron).length);
        // The walk pulls back toward 1.0 and stays within its bounds.
        assertEquals(1.2, MarketPrice.nextDaily(1.2, 0.75, PARAMS), 1e-9);
        assertEquals(MarketPrice.MAX_DAILY, MarketPrice.nextDaily(1.6, 0.99, new MarketPrice.Params(0.25, 0.5, 0.15)), 1e-9);
        assertEquals(MarketPrice.MIN_DAILY, MarketPrice.nextDaily(0.6, 0.0, new MarketPrice.Params(0.25, 0.5, 0.15)), 1e-9);
    }

    @Test
    void marketDataWalksOnEachWorldDayAndIsSaved() {
        ServerLevel level = TestHost.level();
        MarketData data = MarketData.of(level);
        MarketItem cobble = MarketCatalog.get("minecraft:cobblestone");
        // The book may already have days from earlier tests, so the expected history is the
        // current length plus one, capped at 7.
        int days = data.book().history(cobble).length;
        long time = level.getDayTime();
        try {
            // Moving the day time by 24000 ticks is one world day. MarketData.of must give back
            // the same object and advance its book.
            level.setDayTime(time + 24000);
            assertSame(data, MarketData.of(level));
            assertEquals(Math.min(7, days + 1), data.book().history(cobble).length);
        } finally {
            // The day time is restored even if a check fails, so later tests in the shared level
            // see the old day.
            level.setDayTime(time);
        }
        // A save and load round trip must keep the last day, each history and the daily walk
        // value.
        MarketData back = MarketData.load(data.save(new CompoundTag(), null), null);
        assertEquals(data.book().lastDay(), back.book().lastDay());
        assertArrayEquals(data.book().history(cobble), back.book().history(cobble));
        assertEquals(data.book().state(cobble).daily(), back.book().state(cobble).daily());
    }

    @Test
    void catalogFilesMergeInOrderAndDropBrokenOnes() {
        List<MarketItem> before = MarketCatalog.all();
        try {
            // Files merge in order a, b, c. In a, the unknown item nope:thing is dropped. In b,
            // apple is removed, flint is replaced by bundle 2 and base 3, and bread's bundle of 0
            // and volume of -2 are raised to 1. File c is dropped whole, gravel included, because
            // its gold ingot has no base.
            new MarketCatalogLoader().apply(Map.of(
                    ResourceLocation.parse("a:one"), json("{'items':[{'item':'minecraft:flint','bundle':1,'base':1},"
                            + "{'item':'minecraft:apple','bundle':16,'base':4},{'item':'nope:thing','bundle':1,'base':1}]}"),
                    ResourceLocation.parse("b:two"), json("{'items':[{'item':'minecraft:apple','remove':true},"
                            + "{'item':'minecraft:bread','bundle':0,'base':5,'dailyVolume':-2},{'item':'minecraft:flint','bundle':2,'base':3}]}"),
                    ResourceLocation.parse("c:broken"), json("{'items':[{'item':'minecraft:gravel','bundle':4,'base':1},"
                            + "{'item':'minecraft:gold_ingot','bundle':4}]}")), null, null);
            // Flint keeps its first place in the merged order and gets the default daily volume of
            // 20.
            assertEquals(List.of(new MarketItem(FLINT.item(), 2, 3, 20), new MarketItem("minecraft:bread", 1, 5, 1)),
                    MarketCatalog.all());
        } finally {
            // The catalog is global, so the one from before the test is put back in every case.
            MarketCatalog.set(before);
        }
    }

    private static JsonElement json(String text) {
        // The JSON is written with single quotes in the test text and turned into double quotes
        // before parsing.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    @Test
    void rulesClampAndSizeTheirTrades() {
        // Normalizing raises negative values to -1 or 0 in their fields; the flag and the 8 are
        // kept as they are.
        assertEquals(new MarketRule("x", -1, 0, true, 8, 0), new MarketRule("x", -7, -2, true, 8, -1).normalized());
        assertEquals(5, new MarketRule("x", 5, 0, false, 8, 3).normalized().keepAtLeast());
        MarketRule r = new MarketRule("x", 10, 6, false, 10, 12);
        // Holding 25 with bundles of 4, this rule sells 3 bundles; holding 10, it sells none.
        assertEquals(3, r.sellBundles(25, 4));
        assertEquals(0, r.sellBundles(10, 4));
        // A rule made by off never sells, however much is held.
        assertEquals(0, MarketRule.off("x").sellBundles(1000, 1));
        assertEquals(2, r.buyBundles(3, 4));
        assertEquals(0, r.buyBundles(10, 4));
        // The sell and buy thresholds both count as met at their exact value: 6 and 12 are inside,
        // 5 and 13 are not.
        assertTrue(r.sellsAt(6) && !r.sellsAt(5));
        assertTrue(r.buysAt(12) && !r.buysAt(13));
        // A rule whose buy value is 0 does not buy even at a price of 0.
        assertFalse(new MarketRule("x", -1, 0, false, 5, 0).buysAt(0));
    }

    @Test
    void tradesMoveWholeBundlesAtTheCommittedQuote() {
        MarketBook book = new MarketBook(PARAMS);
        ItemStackHandler hands = new ItemStackHandler(2);
        put(hands, Items.FLINT, 40);
        // The one-element array counts the change callbacks from inside the lambda.
        int[] changes = {0};
        List<ItemStack> spilled = new ArrayList<>();
        MarketPrice.Quote q = book.quote(FLINT, 2, true);
        // Asking to sell 5 bundles from 40 flint sells only the 2 whole bundles, 32 items. It is
        // paid the quote for 2 and leaves 8.
        assertEquals(new MarketTrades.Result(2, q.emeralds()), MarketTrades.sell(book, () -> changes[0]++, FLINT, 5, hands, hands, spilled::add));
        assertEquals(8, count(hands, Items.FLINT));
        assertEquals(q.pressureAfter(), book.state(FLINT).pressure(), 1e-12);
        // Eight flint is no whole bundle, so the sale is NONE and fires no callback. Only the
        // first sale counted.
        assertEquals(MarketTrades.Result.NONE, MarketTrades.sell(book, () -> changes[0]++, FLINT, 1, hands, hands, spilled::add));
        assertEquals(1, changes[0]);

        // Buying stops at what the emeralds pay for; goods that do not fit spill over.
        int cost = book.quote(FLINT, 1, false).emeralds();
        // An amount equal to one bundle's price affords exactly one bundle; one emerald less
        // affords none.
        assertEquals(1, MarketTrades.affordable(book, FLINT, 5, cost));
        assertEquals(0, MarketTrades.affordable(book, FLINT, 5, cost - 1));
        ItemStackHandler full = new ItemStackHandler(1);
        put(full, Items.EMERALD, cost);
        // The single slot holds only the emeralds. After paying for one of the three bundles asked
        // for, the 16 flint go into the slot, and any that do not fit are spilled.
        assertEquals(1, MarketTrades.buy(book, () -> changes[0]++, FLINT, 3, full, full, spilled::add).bundles());
        assertEquals(16, count(full, Items.FLINT) + spilled.stream().mapToInt(ItemStack::getCount).sum());
        assertEquals(0, MarketTrades.emeralds(full));
    }

    @Test
    void moduleBuysWithinTheDailyLimitAndNoticesMissingEmeralds() {
        MarketModule m = new MarketModule();
        MarketBook book = new MarketBook(PARAMS);
        // The rule buys with no kept amount and a cap of 10, so each call here is bounded by the
        // daily limit and the emeralds.
        MarketRule rule = new MarketRule(FLINT.item(), -1, 0, true, 0, 10);
        ItemStackHandler wh = new ItemStackHandler(9);
        put(wh, Items.EMERALD, 100);
        m.setDailyLimit(12);
        // Two bundles cost 10 and a third would break the limit of 12.
        int two = book.quote(FLINT, 2, false).emeralds();
        // Asked for 3 bundles, the module buys 2, because a third would go over the limit of 12.
        assertEquals(2, m.buyUpTo(book, () -> {}, wh, 0, FLINT, 3, rule, s -> {}));
        assertEquals(100 - two, count(wh, Items.EMERALD));
        assertEquals(two, m.spentToday(0));
        // At tick 1000 it is still day 0 with 10 of 12 spent, so nothing more is bought. Since the
        // limit stopped it, not the emeralds, no shortage is noted.
        assertEquals(0, m.buyUpTo(book, () -> {}, wh, 1000, FLINT, 1, rule, s -> {}));
        assertFalse(m.outOfEmeralds(1000));
        // Next day, only a few emeralds left: buy what they pay for and note the shortage.
        ItemStackHandler poor = new ItemStackHandler(9);
        // At tick 24000, the next day, 6 emeralds pay for one bundle of the two asked. The
        // shortage is noted for that day only and is clear again at 48000.
        put(poor, Items.EMERALD, 6);
        assertEquals(1, m.buyUpTo(book, () -> {}, poor, 24000, FLINT, 2, rule, s -> {}));
        assertTrue(m.outOfEmeralds(24000) && !m.outOfEmeralds(48000));
        // Requests buy all or nothing, and only where the rule allows it.
        assertEquals(0, m.bundlesForRequest(book, FLINT, 20, 48000, 100));
        // Without a rule for flint, a request buys nothing. With it, 5 emeralds cannot pay for
        // both bundles and buy none, while 100 buy the 2 bundles that cover 20 flint.
        m.setRule(rule);
        assertEquals(0, m.bundlesForRequest(book, FLINT, 20, 48000, 5));
        assertEquals(2, m.bundlesForRequest(book, FLINT, 20, 48000, 100));

        CompoundTag tag = new CompoundTag();
        // A round trip through NBT keeps the rules, the daily limit, what was spent on the current
        // day and the log.
        m.serializeNBT(null, tag);
        MarketModule loaded = new MarketModule();
        loaded.deserializeNBT(null, tag);
        assertEquals(List.of(rule), loaded.rules());
        assertEquals(12, loaded.dailyLimit());
        assertEquals(m.spentToday(24000), loaded.spentToday(24000));
        assertEquals(m.log(), loaded.log());
    }

    @Test
    void resolverBuysTheShortfallForARequest() {
        TestHost.server();
        IColony colony = TestHost.colony();
        AbstractBuilding w = warehouse(colony, 100);
        MarketModule module = w.getModule(MarketModule.class, m -> true);
        // The flint rule buys with no kept amount and a cap of 50.
        module.setRule(new MarketRule(FLINT.item(), -1, 0, true, 0, 50));
        // The ticks let the colony step run before the request is made, and the warehouse flint
        // comes from that step.
        TestHost.tick(20);
        AbstractBuilding hut = TestHost.building(colony, ModBuildingsCC.COBBLE_FACTORY, colony.getCenter().east(6), 1, RotationMirror.NONE);
        // The cobble factory requests exactly 20 flint, and the warehouse resolver fills it.
        hut.createRequest(new Stack(new ItemStack(Items.FLINT), 20, 20), false);
        assertEquals(20, count(hut.getItemHandlerCap(), Items.FLINT));
        // The hut gets all 20 and the warehouse keeps 12. Together that is 32, the two bundles of
        // 16 that the log's first entry shows.
        assertEquals(12, count(w.getItemHandlerCap(), Items.FLINT));
        assertEquals(2, module.log().get(0).bundles());
    }
}
