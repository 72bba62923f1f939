/*
 * Job 3: the common config the start registers is loaded from albevo-common.toml in the config
 * folder, and the code that reads Config sees the file's values. Also the rules Config declares:
 * every entry is part of SPEC, and the ranges the comments describe (0 turning a feature off, the
 * MineColonies floor of 100, at most 2 helpers, a share of at least 10%) hold on load.
 */
package com.albevo;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.ai.PathRescue;
import com.albevo.market.MarketModule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    /** The config the start registered for the mod. */
    private static ModConfig registered() {
        TestHost.server();
        return ModList.get().getModContainerById(AlbeVo.MODID).orElseThrow().getConfigs().stream()
                .filter(c -> c.getSpec() == Config.SPEC).findFirst().orElseThrow();
    }

    /** Back to what the start loaded, for the tests that run after these. */
    @AfterEach
    void reload() {
        registered().load();
    }

    @Test
    void valuesInTheCommonTomlReachTheCodeThatReadsThem(@TempDir final Path dir) throws Exception {
        final ModConfig config = registered();
        assertEquals(ModConfig.Type.COMMON, config.getType());
        Files.writeString(dir.resolve("albevo-common.toml"),
                "aiBuilderRescue = false\nmarketDailyAutoBuyLimit = 50\nripeThreshold = 0.8\n");
        final Path old = ModConfig.configDir;
        ModConfig.configDir = dir;
        try {
            config.load();
        } finally {
            ModConfig.configDir = old;
        }
        assertFalse(PathRescue.enabled());
        assertEquals(50, new MarketModule().dailyLimit());
        assertEquals(0.8, Config.RIPE_THRESHOLD.get());
        assertTrue(Config.COOP_ENABLED.get()); // not in the file: its default
    }

    @Test
    void everyEntryIsInSpec() throws IllegalAccessException {
        final List<Object> fields = new ArrayList<>();
        for (Field f : Config.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && ModConfigSpec.ConfigValue.class.isAssignableFrom(f.getType())) {
                fields.add(f.get(null));
            }
        }
        assertEquals(fields.size(), Config.SPEC.getValues().size());
        assertEquals(new HashSet<>(fields), new HashSet<Object>(Config.SPEC.getValues()));
    }

    @Test
    void declaredRangesMatchWhatTheCommentsPromise() {
        Config.SPEC.loadFrom("""
                coopMinBlocks = 0
                builderHutPickupShare = 0.0
                precisionStock = 0
                netherLavaBuckets = 64
                coopMaxHelpers = 3
                packBuilderRange = 99
                ripeThreshold = 0.05
                harvestIntervalTicks = 1199
                """);
        assertEquals(0, Config.COOP_MIN_BLOCKS.get());
        assertEquals(0.0, Config.BUILDER_HUT_PICKUP_SHARE.get());
        assertEquals(0, Config.PRECISION_STOCK.get());
        assertEquals(64, Config.NETHER_LAVA_BUCKETS.get());
        // out of range: back to the default
        assertEquals(2, Config.COOP_MAX_HELPERS.get());
        assertEquals(160, Config.PACK_BUILDER_RANGE.get());
        assertEquals(0.7, Config.RIPE_THRESHOLD.get());
        assertEquals(24000, Config.HARVEST_INTERVAL_TICKS.get());
    }
}
