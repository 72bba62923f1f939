/*
 * Holds the client copy of what MarketModule.serializeToView sends: price parameters, one row per
 * catalogue item with its price state and the warehouse's bundles, the rules, the effective daily
 * limit, today's spend, and the log without times. deserialize replaces all of it, reading in the
 * same field order, and bumps version. It also rebuilds a local MarketBook from the received
 * states, so prices can be worked out on the client from the same data.
 */
package com.albevo.market;

import com.albevo.client.WindowMarket;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * The client view of the market module: the board (with current prices and this warehouse's
 * stock), the warehouse's rules, and the trade log.
 */
public class MarketModuleView extends AbstractBuildingModuleView
{
    /**
     * inWarehouse counts whole bundles on hand; it is 0 when the warehouse had no item handler.
     */
    public record Row(MarketItem item, MarketBook.ItemState state, int inWarehouse) {}

    public record Line(String who, String item, int bundles, boolean sell, int emeralds) {}

    /**
     * These values are used only until the first deserialize replaces them with the server's.
     */
    private MarketPrice.Params params = new MarketPrice.Params(0.25, 0.1, 0.15);
    private final List<Row> rows = new ArrayList<>();
    private final List<MarketRule> rules = new ArrayList<>();
    private final List<Line> log = new ArrayList<>();
    private int warehouseEmeralds;
    private int dailyLimit;
    private int spentToday;
    private MarketBook book = new MarketBook(params);

    /** Bumped per deserialize. */
    private int version;

    public int version()
    {
        return version;
    }

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf)
    {
        // Incremented first, so each received packet yields a new number that callers can compare.
        version++;
        params = new MarketPrice.Params(buf.readDouble(), buf.readDouble(), buf.readDouble());
        rows.clear();
        final Map<String, MarketBook.ItemState> states = new HashMap<>();
        for (int n = buf.readVarInt(); n > 0; n--)
        {
            // The field order item, bundle, base, dailyVolume matches the server's writes.
            final MarketItem item = new MarketItem(
                buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
            final MarketBook.ItemState s =
                new MarketBook.ItemState(buf.readDouble(), buf.readDouble(), buf.readVarIntArray());
            rows.add(new Row(item, s, buf.readVarInt()));
            states.put(item.item(), s);
        }
        // The local book is rebuilt from the received per-item states, keyed by item id.
        book = MarketBook.restore(params, 0, states);
        warehouseEmeralds = buf.readVarInt();

        rules.clear();
        for (int n = buf.readVarInt(); n > 0; n--)
        {
            // sellAbove is read as a fixed-width int, unlike the other numbers, to match writeInt
            // on the server.
            rules.add(new MarketRule(buf.readUtf(), buf.readInt(), buf.readVarInt(),
                buf.readBoolean(), buf.readVarInt(), buf.readVarInt()));
        }
        dailyLimit = buf.readVarInt();
        spentToday = buf.readVarInt();

        log.clear();
        for (int n = buf.readVarInt(); n > 0; n--)
        {
            log.add(new Line(buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt()));
        }
    }

    public List<Row> rows()
    {
        // Returns the live list, which each deserialize clears and refills.
        return rows;
    }

    public List<MarketRule> rules()
    {
        return rules;
    }

    public MarketRule rule(String item)
    {
        // Falls back to a fresh off rule for items that have no rule.
        return rules.stream().filter(x -> x.item().equals(item)).findFirst().orElse(MarketRule.off(item));
    }

    public List<Line> log()
    {
        return log;
    }

    public MarketBook book()
    {
        return book;
    }

    public int warehouseEmeralds()
    {
        return warehouseEmeralds;
    }

    public int dailyLimit()
    {
        return dailyLimit;
    }

    public int spentToday()
    {
        return spentToday;
    }

    @Override
    public BOWindow getWindow()
    {
        return new WindowMarket(this);
    }

    @Override
    public Component getDesc()
    {
        return Component.translatable("albevo.market.tab");
    }

    @Override
    public ResourceLocation getIconResourceLocation()
    {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/gui/modules/stock.png");
    }
}
