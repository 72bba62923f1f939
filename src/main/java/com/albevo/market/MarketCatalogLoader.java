/*
 * Reads the JSON files under market/items on each data reload and merges their entries in file ID
 * order, starting from an empty list. It then drops items whose ID is not a registered item and
 * publishes the result with MarketCatalog.set. entries turns one file's items array into add or
 * remove entries, while item and id convert between catalog IDs and registry items.
 */
package com.albevo.market;

import com.albevo.AlbeVo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Loads {@code data/&lt;ns&gt;/market/items/*.json} into the catalog, merging
 * the files one after another with {@link MarketCatalog#merge}.
 */
public final class MarketCatalogLoader extends SimpleJsonResourceReloadListener {

    public MarketCatalogLoader() {
        super(new Gson(), "market/items");
    }

    public static void register(AddReloadListenerEvent event) {
        event.addListener(new MarketCatalogLoader());
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Starts empty on each reload, so the previous catalog is not carried over.
        List<MarketItem> items = List.of();
        // Sorted by file ID, so a file later in that order overrides earlier ones.
        for (var f : new TreeMap<>(files).entrySet()) {
            try {
                // If a file throws, items stays as merged so far, because the assignment happens
                // only on success.
                items = MarketCatalog.merge(items, entries(f.getValue().getAsJsonObject()));
            } catch (RuntimeException e) {
                // A broken file must not drag down the others.
                AlbeVo.LOGGER.error("Market items file {} is broken: {}", f.getKey(), e.getMessage());
            }
        }
        List<MarketItem> known = new ArrayList<>();
        for (MarketItem i : items) {
            // Unparsable IDs map to AIR in item(), and the registry lookup returns AIR for unknown
            // IDs, so both are dropped.
            if (item(i) != Items.AIR) {
                known.add(i);
            } else {
                AlbeVo.LOGGER.warn("Market item {} is not a known item: left out", i.item());
            }
        }
        MarketCatalog.set(known);
        AlbeVo.LOGGER.info("Market: {} items", known.size());
    }

    /**
     * The entries of one file, without checking whether the items exist.
     */
    public static List<MarketCatalog.Entry> entries(JsonObject json) {
        List<MarketCatalog.Entry> out = new ArrayList<>();
        for (JsonElement e : GsonHelper.getAsJsonArray(json, "items")) {
            JsonObject o = e.getAsJsonObject();
            String id = GsonHelper.getAsString(o, "item");
            // A remove entry needs only the item ID; its other fields are ignored.
            if (GsonHelper.getAsBoolean(o, "remove", false)) {
                out.add(MarketCatalog.Entry.remove(id));
                continue;
            }
            // bundle and base are required, and a missing one throws and fails the whole file.
            // Values below 1 are raised to 1, and dailyVolume defaults to 20.
            out.add(MarketCatalog.Entry.of(new MarketItem(
                    id,
                    Math.max(1, GsonHelper.getAsInt(o, "bundle")),
                    Math.max(1, GsonHelper.getAsInt(o, "base")),
                    Math.max(1, GsonHelper.getAsInt(o, "dailyVolume", 20)))));
        }
        return out;
    }

    public static Item item(MarketItem i) {
        ResourceLocation id = ResourceLocation.tryParse(i.item());
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    /** Item back to the item ID used in the market catalog. */
    public static String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }
}
