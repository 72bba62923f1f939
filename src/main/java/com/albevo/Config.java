/*
 * Declares the mod's common config. Each static field defines one entry on a single shared
 * builder, with a comment, a default and, for numbers, an allowed range, and SPEC is built from
 * that builder last. Other code reads the live values through these fields once NeoForge has
 * loaded the file registered in AlbeVo.
 */
package com.albevo;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Static initializers run in textual order, so every define call below reaches this builder
     * before SPEC is built; an entry declared after SPEC would be missing from it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING = BUILDER
            .comment("Log extra debug information about colony <-> Create interactions")
            .define("debugLogging", false);

    /**
     * A share of the field, not a count: with 100 plots and the default 0.7, a run starts once 70
     * are fully grown, and the range keeps the value between 10% and the whole field.
     */
    public static final ModConfigSpec.DoubleValue RIPE_THRESHOLD = BUILDER
            .comment("Create farm: start a harvest run once this share of the field is fully grown")
            .defineInRange("ripeThreshold", 0.7, 0.1, 1.0);

    /**
     * At 20 ticks a second the range spans 1 to 200 minutes; the default of 24000 ticks is 1200
     * seconds.
     */
    public static final ModConfigSpec.IntValue HARVEST_INTERVAL_TICKS = BUILDER
            .comment("Create farm: also start a harvest run when this many ticks passed since the last one (24000 = 20 minutes)")
            .defineInRange("harvestIntervalTicks", 24000, 1200, 240000);

    /**
     * A multiplier on the expected trip time: a trip expected to take 100 ticks counts as stalled
     * after 300 ticks at the default 3.0.
     */
    public static final ModConfigSpec.DoubleValue TRAVEL_TIMEOUT_FACTOR = BUILDER
            .comment("Create farm: report the arm as stalled when a trip takes this many times longer than expected")
            .defineInRange("travelTimeoutFactor", 3.0, 1.5, 20.0);

    public static final ModConfigSpec.BooleanValue COOP_ENABLED = BUILDER
            .comment("Co-op building: idle builders join large constructions as helpers")
            .define("coopEnabled", true);

    /**
     * The default and the maximum are both 2; setting 0 lets no helper join even while co-op is
     * enabled.
     */
    public static final ModConfigSpec.IntValue COOP_MAX_HELPERS = BUILDER
            .comment("Co-op building: helpers per construction site (the main builder not counted)")
            .defineInRange("coopMaxHelpers", 2, 0, 2);

    public static final ModConfigSpec.IntValue COOP_RECRUIT_RADIUS = BUILDER
            .comment("Co-op building: only builders whose hut is within this many blocks of the site help")
            .defineInRange("coopRecruitRadius", 128, 16, 512);

    /**
     * Setting 0 lets every construction qualify for helpers, whatever its size.
     */
    public static final ModConfigSpec.IntValue COOP_MIN_BLOCKS = BUILDER
            .comment("Co-op building: only constructions with at least this many blocks get helpers")
            .defineInRange("coopMinBlocks", 150, 0, 100000);

    /**
     * Counted in layers above the main builder: with the default 4 and the main builder on layer
     * 10, helpers place solid blocks up to layer 14.
     */
    public static final ModConfigSpec.IntValue COOP_LEAD_LAYERS = BUILDER
            .comment("Co-op building: helpers place solid blocks at most this many layers above the main "
                    + "builder (they cannot reach higher without scaffolding)")
            .defineInRange("coopLeadLayers", 4, 1, 8);

    public static final ModConfigSpec.BooleanValue AI_BUILDER_RESCUE = BUILDER
            .comment("Builders (and co-op helpers) that find no way down retry allowing long drops, and "
                    + "re-plan after bumping a wall for 2 s")
            .define("aiBuilderRescue", true);

    public static final ModConfigSpec.BooleanValue AI_BUILDER_CARRY_MORE = BUILDER
            .comment("Builders load the next bucket of materials too when they pick up at their hut, so they "
                    + "(and the co-op helpers taking from them) walk back less")
            .define("aiBuilderCarryMore", true);

    public static final ModConfigSpec.BooleanValue AI_COURIER_CONSTRUCTION_FIRST = BUILDER
            .comment("Couriers deliver materials to builder huts with a construction running before any other delivery")
            .define("aiCourierConstructionFirst", true);

    public static final ModConfigSpec.BooleanValue AI_BUILDER_EARLY_MATERIALS = BUILDER
            .comment("Builders ask for the whole construction's materials as soon as it starts (while the "
                    + "site is cleared), so crafters and couriers start on all of it at once")
            .define("aiBuilderEarlyMaterials", true);

    public static final ModConfigSpec.BooleanValue AI_LUMBERJACK_TENDS_TREE_FARM = BUILDER
            .comment("Lumberjacks replant Lv1 Create tree farms (no deployers yet) between their own jobs")
            .define("aiLumberjackTendsTreeFarm", true);

    public static final ModConfigSpec.BooleanValue AI_COURIER_QUICK_NEXT = BUILDER
            .comment("Couriers with queued work start the next task right away instead of waiting up to 5 s")
            .define("aiCourierQuickNext", true);

    public static final ModConfigSpec.BooleanValue CONSTRUCTION_NOTICES = BUILDER
            .comment("Tell colony managers when a builder starts site clearing and when it moves on to construction")
            .define("constructionNotices", true);

    public static final ModConfigSpec.BooleanValue AI_BUILDER_DROP_JUNK = BUILDER
            .comment("Builders and co-op helpers leave what they do not need (dug-up blocks, drops) at the hut "
                    + "when they come for materials")
            .define("aiBuilderDropJunk", true);

    /**
     * A share of the hut's slots, not a count: with the default 0.7, a hut with 20 slots asks for
     * a pickup at 14 used, and 0 turns the extra pickup off.
     */
    public static final ModConfigSpec.DoubleValue BUILDER_HUT_PICKUP_SHARE = BUILDER
            .comment("Builder huts ask couriers for a pickup once this share of their slots is used "
                    + "(0 = off; MineColonies alone asks only when the hut is full)")
            .defineInRange("builderHutPickupShare", 0.7, 0.0, 1.0);

    /**
     * The lower bound of 100 equals the MineColonies value named in the comment, so this setting
     * can only widen the range.
     */
    public static final ModConfigSpec.IntValue PACK_BUILDER_RANGE = BUILDER
            .comment("Builders with a pack animal (tied at their hut, or taken along) take constructions "
                    + "this far from their hut (MineColonies: 100)")
            .defineInRange("packBuilderRange", 160, 100, 512);

    public static final ModConfigSpec.BooleanValue AI_BUILDER_BATCH_PICKUP = BUILDER
            .comment("Builders take a whole batch of materials from their hut and its racks at once, "
                    + "instead of walking to one rack per kind (one kind a second)")
            .define("aiBuilderBatchPickup", true);

    public static final ModConfigSpec.BooleanValue MARKET_ENABLED = BUILDER
            .comment("Warehouse market: players and colonies buy and sell listed items for emeralds at the warehouse")
            .define("marketEnabled", true);

    /**
     * At the default 0.25, an item the market pays 8 emeralds for is asked back at 10.
     */
    public static final ModConfigSpec.DoubleValue MARKET_SPREAD = BUILDER
            .comment("Warehouse market: how much more the market asks than it pays (0.25 = 25%); "
                    + "buying and selling back never pays")
            .defineInRange("marketSpread", 0.25, 0.05, 2.0);

    /**
     * With the default 0.10, a daily rate of 20 can move to at most 22 or at least 18 on the next
     * day; 0 freezes the rate.
     */
    public static final ModConfigSpec.DoubleValue MARKET_DAILY_STEP = BUILDER
            .comment("Warehouse market: largest change of an item's daily rate from one game day to the "
                    + "next (0.10 = 10%)")
            .defineInRange("marketDailyStep", 0.1, 0.0, 0.5);

    public static final ModConfigSpec.DoubleValue MARKET_PRESSURE_K = BUILDER
            .comment("Warehouse market: how strongly selling lowers and buying raises a price "
                    + "(per a day's usual volume)")
            .defineInRange("marketPressureK", 0.15, 0.0, 1.0);

    /**
     * This is the per-colony default for each game day; each warehouse may override it, and 0
     * allows no automatic buying.
     */
    public static final ModConfigSpec.IntValue MARKET_DAILY_AUTO_BUY_LIMIT = BUILDER
            .comment("Warehouse market: emeralds a colony's automatic buying may spend per game day, "
                    + "by default (each warehouse can change it)")
            .defineInRange("marketDailyAutoBuyLimit", 200, 0, 100000);

    /**
     * Setting 0 disables the lava trips; the cap of 64 limits how many buckets are requested.
     */
    public static final ModConfigSpec.IntValue NETHER_LAVA_BUCKETS = BUILDER
            .comment("Nether miners ask for this many empty buckets, take them on each trip and bring them back full of lava (0 = off)")
            .defineInRange("netherLavaBuckets", 16, 0, 64);

    /**
     * Counted across the factory and its warehouses together: at the default 16, a colony holding
     * 15 starts new mechanisms and one holding 16 does not.
     */
    public static final ModConfigSpec.IntValue PRECISION_STOCK = BUILDER
            .comment("Precision mechanism factory: start new mechanisms while the colony "
                    + "(the factory and its warehouses) holds fewer than this (0 = off)")
            .defineInRange("precisionStock", 16, 0, 1024);

    /**
     * Package-private and handed to registerConfig in AlbeVo. ModConfigSpec resets a value
     * outside its range to its default on load, and reading any value before the load fails.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
