/*
 * Keeps, for each warehouse, the player's per-item automation rules, a capped trade log, a daily
 * emerald budget for automatic buys, and the day the warehouse last ran short of emeralds. On
 * every colony tick it makes sure the warehouse has a MarketResolver among its request resolvers.
 * At most once per RULE_INTERVAL it then runs every rule against the world's shared MarketBook,
 * selling any surplus first and then buying up to the rule's stock target. buyUpTo is the only
 * buying path, and the request resolver also uses it through bundlesForRequest and buyForRequest,
 * so limits, the out-of-emeralds notice and logging apply the same way to both. State is saved to
 * NBT and sent to MarketModuleView in a fixed field order.
 */
package com.albevo.market;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.google.common.collect.ImmutableList;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;
import com.minecolonies.api.colony.buildings.modules.ITickingModule;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.requestsystem.management.IStandardRequestManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Per warehouse: the player's automation rules and the trade log.
 */
public class MarketModule extends AbstractBuildingModule implements IPersistentModule, ITickingModule
{
    /** Who a log line is credited to for automatic trades. */
    public static final String AUTO = "auto";
    /**
     * Caps how many log entries are kept; record drops the oldest once the list grows past it.
     */
    static final int LOG_SIZE = 50;
    /** Ticks between two passes of the rules. */
    static final long RULE_INTERVAL = 1200L;
    /** Sent when a rule wanted to buy but the warehouse was out of emeralds. */
    public static final String NO_EMERALDS_KEY = "albevo.market.no_emeralds";

    /**
     * time is the game tick of the trade, sell is true for a sale and false for a purchase, and
     * bundles and emeralds are what the trade actually moved.
     */
    public record LogEntry(long time, String who, String item, int bundles, boolean sell, int emeralds) {}

    /**
     * Holds at most one rule per item, because setRule removes any rule for the same item before
     * adding. The list order is the order in which runRules visits the rules.
     */
    private final List<MarketRule> rules = new ArrayList<>();
    /**
     * The newest entry is first, and the list is never longer than LOG_SIZE.
     */
    private final List<LogEntry> log = new ArrayList<>();
    /**
     * Tracks emeralds spent by automatic buys, keyed by day bucket (game time divided by 24000);
     * both buy paths check it and charge it.
     */
    private final AutoBudget budget = new AutoBudget();

    /** -1 = the configured default; 0 = buy nothing automatically. */
    private int dailyLimit = -1;
    /**
     * Starting one interval back lets the first tick at any game time of zero or more pass the
     * interval check. This field is not saved, so after loading, the rules also run on the first
     * eligible tick.
     */
    private long lastRun = -RULE_INTERVAL;
    /** The day (bucket) the warehouse last could not pay for a wanted buy. */
    private long noticeDay = -1;
    private boolean outOfEmeralds;

    // ---- rules ----

    public List<MarketRule> rules()
    {
        // Returns an unmodifiable copy, so callers cannot change the rule list except through
        // setRule or removeRule.
        return List.copyOf(rules);
    }

    public MarketRule rule(String item)
    {
        // When the item has no stored rule, a fresh MarketRule.off is returned and is not added to
        // the list.
        return rules.stream().filter(r -> r.item().equals(item)).findFirst().orElse(MarketRule.off(item));
    }

    public void setRule(MarketRule rule)
    {
        // Replacing the rule rather than updating it moves the item's rule to the end of the
        // visiting order.
        rules.removeIf(r -> r.item().equals(rule.item()));
        // The rule is stored in its normalized form, so later reads see that form rather than the
        // one passed in.
        rules.add(rule.normalized());
        dirty();
    }

    public void removeRule(String item)
    {
        // The building is marked dirty only when a rule was actually removed.
        if (rules.removeIf(r -> r.item().equals(item)))
        {
            dirty();
        }
    }

    public int dailyLimit()
    {
        // A negative stored value means the config default, which is read fresh on each call so
        // config changes apply at once.
        return dailyLimit < 0 ? Config.MARKET_DAILY_AUTO_BUY_LIMIT.get() : dailyLimit;
    }

    public void setDailyLimit(int limit)
    {
        // Negative input is clamped to 0, meaning no automatic buying. This setter never stores
        // -1, so once a limit is set the config default no longer applies.
        dailyLimit = Math.max(0, limit);
        dirty();
    }

    public int spentToday(long now)
    {
        // Game time is bucketed into 24000-tick days; for example, at tick 50000 this asks for day
        // 2.
        return budget.spent(now / 24000L);
    }

    public boolean canSpend(long now, int emeralds)
    {
        // Passes the effective limit from dailyLimit(), so the config default applies when no
        // limit was set.
        return budget.canSpend(now / 24000L, dailyLimit(), emeralds);
    }

    public void spend(long now, int emeralds)
    {
        // Charges the current day's bucket. buyUpTo calls this only after a trade has gone
        // through, passing the result's emeralds.
        budget.spend(now / 24000L, emeralds);
        dirty();
    }

    /** True on any day the warehouse already could not pay (pure — clocks are passed in). */
    public boolean outOfEmeralds(long now)
    {
        // Compares the saved notice day with today's bucket, so the flag clears by itself when the
        // next day begins.
        return noticeDay == now / 24000L;
    }

    public List<LogEntry> log()
    {
        return List.copyOf(log);
    }

    public void record(LogEntry entry)
    {
        // Inserting at the front keeps the newest entry first, and the loop trims from the end;
        // for example, a 51st entry pushes the oldest one out.
        log.add(0, entry);
        while (log.size() > LOG_SIZE)
        {
            log.remove(log.size() - 1);
        }
        dirty();
    }

    private void dirty()
    {
        // building is null until the module is attached to its warehouse, and markDirty needs it.
        if (building != null)
        {
            markDirty();
        }
    }

    // ---- ticking ----

    @Override
    public void onColonyTick(@NotNull final IColony colony)
    {
        // Automatic trading runs only on the server, with the market enabled and the module
        // attached to a building.
        if (!Config.MARKET_ENABLED.get() || !(colony.getWorld() instanceof ServerLevel level) || building == null)
        {
            return;
        }
        // This runs on every colony tick, before the interval check, so a resolver that could not
        // be added yet is retried promptly.
        ensureResolver(colony);

        final long now = level.getGameTime();
        // For example, with the last pass at tick 1000 and now at 2100, 1100 ticks is under 1200,
        // so nothing runs. With no rules, lastRun stays unchanged.
        if (now - lastRun < RULE_INTERVAL || rules.isEmpty())
        {
            return;
        }
        // lastRun is set before the handler check, so a warehouse without an item handler still
        // waits a full interval.
        lastRun = now;

        final IItemHandler warehouse = building.getItemHandlerCap();
        if (warehouse == null)
        {
            return;
        }
        final MarketData data = MarketData.of(level);
        final BlockPos pos = building.getPosition();
        // Captured before the pass, so managers are messaged only by the pass that first sets
        // today's notice day, not by every later pass that day.
        final boolean told = outOfEmeralds(now);
        // Items the warehouse cannot hold are dropped just above its position.
        runRules(data.book(), data::setDirty, warehouse, now, MarketCatalog.all(),
            s -> Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, s));
        if (!told && outOfEmeralds(now))
        {
            MessageUtils.format(NO_EMERALDS_KEY, colony.getName()).sendTo(colony).forManagers();
        }
    }

    /**
     * Appends a market resolver to this warehouse's registered resolvers if it has none yet.
     */
    private void ensureResolver(final IColony colony)
    {
        // Only the standard request manager exposes the handlers used below.
        if (!(colony.getRequestManager() instanceof IStandardRequestManager manager))
        {
            return;
        }
        final Collection<IToken<?>> registered =
            manager.getProviderHandler().getRegisteredResolvers(building);
        // Appending to an empty set would leave the market resolver as the building's only
        // assignment, since the put below replaces the whole entry.
        if (registered.isEmpty())
        {
            return; // not registered yet — try again next colony tick
        }
        for (final IToken<?> t : registered)
        {
            // Allows one market resolver per warehouse; finding any existing one ends the method.
            if (manager.getResolverHandler().getResolver(t) instanceof MarketResolver)
            {
                return;
            }
        }
        // The resolver sits at the warehouse's requester location, which is how MarketResolver
        // finds its building again, and it gets a fresh token.
        final MarketResolver resolver = new MarketResolver(
            building.getRequester().getLocation(), manager.getFactoryController().getNewInstance(TypeConstants.ITOKEN));
        final IToken<?> token = manager.getResolverHandler().registerResolver(resolver);
        // The assignment entry is replaced with the existing tokens plus the new one, keeping the
        // warehouse's other resolvers in place.
        manager.getProviderResolverAssignmentDataStore().getAssignments()
            .put(building.getId(), ImmutableList.<IToken<?>>builder().addAll(registered).add(token).build());
        // The colony is marked dirty so the new assignment is saved with it.
        colony.markDirty();
        AlbeVo.LOGGER.info("Warehouse at {}: added its market resolver", building.getPosition().toShortString());
    }

    /** One pass of the player rules against a book and a warehouse. */
    public void runRules(
        final MarketBook book,
        final Runnable onChange,
        final IItemHandler warehouse,
        final long now,
        final List<MarketItem> items,
        final Consumer<ItemStack> overflow)
    {
        // Iterates over a snapshot, so changes to the rule list during a pass cannot disturb the
        // loop.
        for (final MarketRule rule : List.copyOf(rules))
        {
            // Rules for items missing from the given catalogue are skipped.
            final MarketItem item = items.stream().filter(i -> i.item().equals(rule.item())).findFirst().orElse(null);
            if (item == null)
            {
                continue;
            }
            // Counts stock in items, not bundles; for example, 3 bundles of 16 plus 5 loose items
            // gives 53.
            final int onHand = MarketTrades.bundlesOnHand(warehouse, item) * item.bundle()
                + loose(warehouse, item);

            // Sell first, then buy.
            final int sell = rule.sellBundles(onHand, item.bundle());
            // Selling needs both a surplus according to the rule and a current sell price the rule
            // accepts.
            if (sell > 0 && rule.sellsAt(book.sellPrice(item)))
            {
                // The warehouse is both where the bundles come from and where the emeralds go.
                final MarketTrades.Result r =
                    MarketTrades.sell(book, onChange, item, sell, warehouse, warehouse, overflow);
                // Only trades that moved at least one bundle are logged.
                if (r.bundles() > 0)
                {
                    record(new LogEntry(now, AUTO, item.item(), r.bundles(), true, r.emeralds()));
                }
            }

            // The buy target uses the onHand count taken before any sale in this pass.
            buyUpTo(book, onChange, warehouse, now, item, rule.buyBundles(onHand, item.bundle()), rule, overflow);
        }
    }

    /**
     * Buy up to {@code wanted} bundles — fewer where the daily limit or the warehouse's emeralds
     * gave out. Shared by the stock rules and the request resolver. Returns the bundles bought.
     */
    public int buyUpTo(
        final MarketBook book,
        final Runnable onChange,
        final IItemHandler warehouse,
        final long now,
        final MarketItem item,
        final int wanted,
        final MarketRule rule,
        final Consumer<ItemStack> overflow)
    {
        // Nothing is bought when nothing is wanted or when the current buy price is above what the
        // rule accepts.
        if (wanted <= 0 || !rule.buysAt(book.buyPrice(item)))
        {
            return 0;
        }
        int n = wanted;
        // Shrinks the batch one bundle at a time until its quote fits today's remaining budget.
        // For example, if 5 bundles cost 60 and 50 remains, 4 bundles costing 47 fit, so n becomes
        // 4.
        while (n > 0 && !canSpend(now, book.quote(item, n, false).emeralds()))
        {
            n--;
        }
        // If even one bundle would break the daily limit, nothing is bought and no notice is set.
        if (n <= 0)
        {
            return 0;
        }
        final int affordable = MarketTrades.affordable(book, item, n, MarketTrades.emeralds(warehouse));
        // Falling short of what the limit allowed, for lack of emeralds, marks today as the notice
        // day that onColonyTick reports.
        if (affordable < n)
        {
            noticeDay = now / 24000L;
            dirty();
        }
        if (affordable <= 0)
        {
            return 0;
        }
        final MarketTrades.Result r =
            MarketTrades.buy(book, onChange, item, affordable, warehouse, warehouse, overflow);
        if (r.bundles() > 0)
        {
            // The budget is charged with the emeralds from the trade result, not the earlier
            // quote.
            spend(now, r.emeralds());
            record(new LogEntry(now, AUTO, item.item(), r.bundles(), false, r.emeralds()));
        }
        return r.bundles();
    }

    /**
     * How many bundles this module would buy to cover a request of {@code missing} items —
     * 0 unless the item's rule allows request buying, it is affordable, and the daily limit
     * and the warehouse's emeralds allow the whole lot.
     * Side-effect free.
     */
    public int bundlesForRequest(final MarketBook book, final MarketItem item, final int missing, final long now,
        final int emeralds)
    {
        final MarketRule rule = rule(item.item());
        if (missing <= 0 || !rule.buyForRequests() || !rule.buysAt(book.buyPrice(item)))
        {
            return 0;
        }
        // Rounds up to whole bundles; for example, 20 missing items with bundles of 16 need 2
        // bundles.
        final int n = (missing + item.bundle() - 1) / item.bundle();
        final int cost = book.quote(item, n, false).emeralds();
        // All or nothing: unlike buyUpTo, a cost that either the passed emerald count or the daily
        // limit cannot cover yields 0 instead of a smaller batch.
        return cost <= emeralds && canSpend(now, cost) ? n : 0;
    }

    /**
     * The request-fulfilment buy: covers a request's missing items from the market.
     * Returns the bundles bought.
     */
    public int buyForRequest(final MarketBook book, final Runnable onChange, final IItemHandler warehouse,
        final long now, final MarketItem item, final int missing,
        final Consumer<ItemStack> overflow)
    {
        // Sizes the buy from the warehouse's current emeralds; buyUpTo then rechecks the price and
        // the limit before trading.
        final int n = bundlesForRequest(book, item, missing, now, MarketTrades.emeralds(warehouse));
        return n <= 0 ? 0 : buyUpTo(book, onChange, warehouse, now, item, n, rule(item.item()), overflow);
    }

    /** Market items in the warehouse beyond a whole number of bundles. */
    private static int loose(final IItemHandler h, final MarketItem item)
    {
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++)
        {
            if (MarketTrades.isMarketStack(h.getStackInSlot(i), item))
            {
                n += h.getStackInSlot(i).getCount();
            }
        }
        // Returns what is left after whole bundles are taken from all matching stacks; for
        // example, 37 items with bundles of 16 leave 5.
        return n % item.bundle();
    }

    // ---- client view ----

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf)
    {
        // The write order here must match MarketModuleView.deserialize field for field.
        final MarketPrice.Params p = MarketData.params();
        buf.writeDouble(p.spread());
        buf.writeDouble(p.dailyStep());
        buf.writeDouble(p.k());

        final IItemHandler wh = building == null ? null : building.getItemHandlerCap();
        // Without a building or a server level, a new book built from the current params is sent
        // instead of the world's book.
        final MarketBook book = building == null || !(building.getColony().getWorld() instanceof ServerLevel level)
            ? new MarketBook(p)
            : MarketData.of(level).book();

        final List<MarketItem> items = MarketCatalog.all();
        buf.writeVarInt(items.size());
        for (final MarketItem i : items)
        {
            buf.writeUtf(i.item());
            buf.writeVarInt(i.bundle());
            buf.writeVarInt(i.base());
            buf.writeVarInt(i.dailyVolume());
            final MarketBook.ItemState s = book.state(i);
            buf.writeDouble(s.daily());
            buf.writeDouble(s.pressure());
            buf.writeVarIntArray(s.history());
            // Reports zero bundles on hand when there is no item handler.
            buf.writeVarInt(wh == null ? 0 : MarketTrades.bundlesOnHand(wh, i));
        }
        buf.writeVarInt(wh == null ? 0 : MarketTrades.emeralds(wh));

        buf.writeVarInt(rules.size());
        for (final MarketRule r : rules)
        {
            buf.writeUtf(r.item());
            buf.writeInt(r.sellAbove());
            buf.writeVarInt(r.minSellPrice());
            buf.writeBoolean(r.buyForRequests());
            buf.writeVarInt(r.keepAtLeast());
            buf.writeVarInt(r.maxBuyPrice());
        }

        // Without a building, time 0 selects day bucket 0 for the spend figure.
        final long now = building == null ? 0 : building.getColony().getWorld().getGameTime();
        // The effective limit is sent, so the view shows the config default when no limit was set.
        buf.writeVarInt(dailyLimit());
        buf.writeVarInt(spentToday(now));

        // Log times are not sent; the view's Line has no time field.
        buf.writeVarInt(log.size());
        for (final LogEntry e : log)
        {
            buf.writeUtf(e.who());
            buf.writeUtf(e.item());
            buf.writeVarInt(e.bundles());
            buf.writeBoolean(e.sell());
            buf.writeVarInt(e.emeralds());
        }
    }

    /** Marks the module dirty. */
    public void changed()
    {
        dirty();
    }

    // ---- persistence ----

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound)
    {
        // A missing ccMarket tag reads as an empty compound, which leaves the rules and log empty
        // and the other fields at their defaults.
        final CompoundTag tag = compound.getCompound("ccMarket");
        rules.clear();
        for (final Tag t : tag.getList("Rules", Tag.TAG_COMPOUND))
        {
            final CompoundTag r = (CompoundTag) t;
            // Rules are loaded as stored, without calling normalized(); setRule normalized them
            // when they were set.
            rules.add(new MarketRule(r.getString("Item"), r.getInt("SellAbove"), r.getInt("MinSell"),
                r.getBoolean("ForRequests"), r.getInt("Keep"), r.getInt("MaxBuy")));
        }
        log.clear();
        for (final Tag t : tag.getList("Log", Tag.TAG_COMPOUND))
        {
            final CompoundTag e = (CompoundTag) t;
            log.add(new LogEntry(e.getLong("Time"), e.getString("Who"), e.getString("Item"),
                e.getInt("Bundles"), e.getBoolean("Sell"), e.getInt("Emeralds")));
        }
        // A missing Limit key means the config default (-1).
        dailyLimit = tag.contains("Limit") ? tag.getInt("Limit") : -1;
        // A save without a budget day restores day -1, and a missing Spent value reads as 0.
        budget.restore(tag.contains("BudgetDay") ? tag.getLong("BudgetDay") : -1, tag.getInt("Spent"));
        noticeDay = tag.contains("NoticeDay") ? tag.getLong("NoticeDay") : -1;
    }

    @Override
    public void serializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound)
    {
        final CompoundTag tag = new CompoundTag();
        final ListTag list = new ListTag();
        for (final MarketRule r : rules)
        {
            final CompoundTag t = new CompoundTag();
            t.putString("Item", r.item());
            t.putInt("SellAbove", r.sellAbove());
            t.putInt("MinSell", r.minSellPrice());
            t.putBoolean("ForRequests", r.buyForRequests());
            t.putInt("Keep", r.keepAtLeast());
            t.putInt("MaxBuy", r.maxBuyPrice());
            list.add(t);
        }
        tag.put("Rules", list);
        final ListTag entries = new ListTag();
        for (final LogEntry e : log)
        {
            final CompoundTag t = new CompoundTag();
            t.putLong("Time", e.time());
            t.putString("Who", e.who());
            t.putString("Item", e.item());
            t.putInt("Bundles", e.bundles());
            t.putBoolean("Sell", e.sell());
            t.putInt("Emeralds", e.emeralds());
            entries.add(t);
        }
        tag.put("Log", entries);
        // Limit is written only once it has been set, so a module that never had one keeps
        // following the config after loading.
        if (dailyLimit >= 0)
        {
            tag.putInt("Limit", dailyLimit);
        }
        // Only the budget's current day and that day's spent total are saved.
        tag.putLong("BudgetDay", budget.day());
        tag.putInt("Spent", budget.spent(budget.day()));
        tag.putLong("NoticeDay", noticeDay);
        compound.put("ccMarket", tag);
    }
}
