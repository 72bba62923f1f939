/*
 * Holds the complex's numbers. The Section table maps schematic names to a section, the level from
 * which it exists, and whether it serves crafting or furnaces. Per-level percentages sit beside
 * it. Small integer formulas turn those percentages into fewer crafting hits, extra cooking ticks
 * and refunded burn time. IndustryBuffs applies these, and IndustryDriver uses builtAt.
 */
package com.albevo.industry;

import java.util.List;

/**
 * The industrial complex's numbers: which buildings each {@link Section} serves and from which level,
 * and the percentages and arithmetic of the benefits.
 */
public final class IndustryRules {
    /** The maximum level of the complex. */
    public static final int MAX_LEVEL = 5;

    // ---------------------------------------------------------------------------- the numbers

    /** Per level 1-5, in percent. */
    private static final int[] SPEED = {20, 25, 30, 40, 50};
    /**
     * Indexed like SPEED by level minus one; levels 1 and 2 give no fuel back.
     */
    private static final int[] FUEL = {0, 0, 25, 30, 40};

    /** Upkeep period, in seconds. */
    public static final int UPKEEP_SECONDS = 300;

    // ---------------------------------------------------------------------------------- the section table

    /**
     * A section of the complex and the buildings (by schematic name) that benefit from it.
     *
     * @param level      first complex level at which the section is built
     * @param buildings  schematic names of the buildings served
     * @param crafting   whether the section speeds up worker crafting (else it boosts furnaces)
     */
    public enum Section {
        /** Level 1: the presses — stonemason and blacksmith. */
        WORKSHOP(1, List.of("stonemason", "blacksmith"), true),
        /** Level 2: the millstones — crusher. */
        CRUSHING(2, List.of("crusher"), true),
        /** Level 3: fan and burner — the smelteries' furnaces. */
        FURNACE(3, List.of("smeltery", "stonesmeltery"), false);

        public final int level;
        public final List<String> buildings;

        /** Whether the section speeds up crafting rather than furnaces. */
        public final boolean crafting;

        Section(final int level, final List<String> buildings, final boolean crafting) {
            this.level = level;
            this.buildings = buildings;
            this.crafting = crafting;
        }

        /** Whether the section is built at this level of the complex. */
        public boolean builtAt(final int complexLevel) {
            // Example: CRUSHING, with level 2, is built at complex levels 2 through 5.
            return complexLevel >= level;
        }
    }

    private IndustryRules() {}

    // ---------------------------------------------------------------------------------------- arithmetic

    /** Speed bonus at this complex level, in percent (levels beyond the cap = cap). */
    public static int speedPercent(final int complexLevel) {
        // Levels above the cap use the last entry, so level 7 gives 50. Level 0 or below gives 0
        // instead of indexing out of range.
        return complexLevel < 1 ? 0 : SPEED[Math.min(complexLevel, MAX_LEVEL) - 1];
    }

    /** Fuel bonus at this complex level, in percent (levels beyond the cap = cap). */
    public static int fuelPercent(final int complexLevel) {
        return complexLevel < 1 ? 0 : FUEL[Math.min(complexLevel, MAX_LEVEL) - 1];
    }

    /** Items refunded per finished craft: one for crafts with at least two input items. */
    public static int refund(final int inputCount) {
        return inputCount >= 2 ? 1 : 0;
    }

    /** {@code hits} reduced by {@code speedPercent}%, at least 1. */
    public static int fasterProgress(final int hits, final int speedPercent) {
        // The product is integer and the division is float, then rounded. Example: 3 hits at 50%
        // gives 150 / 100 = 1.5, which rounds to 2. The floor of 1 keeps work from vanishing.
        return Math.max(1, Math.round(hits * (100 - speedPercent) / 100f));
    }

    /** Extra cooking ticks for {@code ticks} ticks so the cook runs {@code speedPercent}% shorter:
     *  {@code ticks * p / (100 - p)}. */
    public static int extraCooking(final int ticks, final int speedPercent) {
        if (speedPercent <= 0) return 0;
        // Adding p / (100 - p) extra per elapsed tick makes a cook take (100 - p)% of its ticks.
        // Example: 20 ticks at 50% adds 20, doubling the rate and halving the time.
        return Math.round((float) (ticks * speedPercent) / (100 - speedPercent));
    }

    /** Burn ticks given back: {@code fuelPercent}% of {@code ticks}. */
    public static int fuelBack(final int ticks, final int fuelPercent) {
        // Example: 20 ticks at 40% gives back 8 ticks.
        return Math.round(ticks * fuelPercent / 100f);
    }

    // -------------------------------------------------------------------------------------------- lookup

    /** The section serving a schematic, or {@code null} if none does. */
    public static Section sectionFor(final String schematicName) {
        // Returns the first section listing the name. The table's name lists do not overlap, and
        // an unknown name falls through to null.
        for (Section section : Section.values()) {
            if (section.buildings.contains(schematicName)) return section;
        }
        return null;
    }
}
