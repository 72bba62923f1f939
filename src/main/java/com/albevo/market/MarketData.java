/*
 * Stores a MarketBook in the overworld's saved data, so every level shares one market. of loads or
 * creates the data and advances the book to the current day against the current catalog, marking
 * it dirty when that changed anything. Commits go through commit here so they are saved. save and
 * load write and read the day and per-item states as NBT.
 */
package com.albevo.market;

import com.albevo.Config;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The market state as world data, stored with the overworld.
 */
public final class MarketData extends SavedData {

    static final String NAME = "albevo_market";

    private MarketBook book;

    private MarketData(MarketBook book) {
        this.book = book;
    }

    /**
     * Built from the config on each call, so a loaded book uses the values current at load time.
     */
    public static MarketPrice.Params params() {
        return new MarketPrice.Params(
                Config.MARKET_SPREAD.get(),
                Config.MARKET_DAILY_STEP.get(),
                Config.MARKET_PRESSURE_K.get()
        );
    }

    /** The data of the overworld, with the random walk moved to today. */
    public static MarketData of(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        MarketData data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        () -> new MarketData(new MarketBook(params())),
                        MarketData::load,
                        null
                ),
                NAME
        );
        // The day is day time divided by 24000 ticks. advanceTo returns true on the first call and
        // on a later day, the cases that change the book.
        if (data.book.advanceTo(overworld.getDayTime() / 24000L, MarketCatalog.all(),
                () -> overworld.getRandom().nextDouble())) {
            data.setDirty();
        }
        return data;
    }

    public MarketBook book() {
        return book;
    }

    public void commit(MarketItem item, MarketPrice.Quote quote) {
        book.commit(item, quote);
        setDirty();
    }

    static MarketData load(CompoundTag tag, HolderLookup.Provider registries) {
        Map<String, MarketBook.ItemState> states = new HashMap<>();
        CompoundTag items = tag.getCompound("Items");
        for (String id : items.getAllKeys()) {
            CompoundTag t = items.getCompound(id);
            // Missing fields read as 0 or an empty array.
            states.put(id, new MarketBook.ItemState(t.getDouble("Daily"), t.getDouble("Pressure"),
                    t.getIntArray("History")));
        }
        // A missing Day key restores -1, so the next of() seeds histories afresh instead of
        // walking.
        return new MarketData(MarketBook.restore(params(), tag.contains("Day") ? tag.getLong("Day") : -1, states));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("Day", book.lastDay());
        CompoundTag items = new CompoundTag();
        book.states().forEach((id, s) -> {
            CompoundTag t = new CompoundTag();
            t.putDouble("Daily", s.daily());
            t.putDouble("Pressure", s.pressure());
            t.putIntArray("History", s.history());
            items.put(id, t);
        });
        tag.put("Items", items);
        return tag;
    }
}
