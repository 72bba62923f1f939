/*
 * Turns a decoration part and a tier level into a createdeco block path, and only levels 1 to
 * MAX_LEVEL are accepted. id is the single mapping, allIds lists its results for every level, and
 * wallMounted and defaultFacing give placement hints. DecoPlacer joins NS with id's result to look
 * the block up in the registry.
 */
package com.albevo.factory.deco;

import com.albevo.farm.layout.Facing;

import java.util.ArrayList;
import java.util.List;

/**
 * Map from {@link DecoPart} + level to a createdeco block id.
 *
 * <p>Levels: 1 = andesite, 2 = copper, 3 = industrial iron (with brass on some
 * parts).
 */
public final class DecoPalette {

    public static final String NS = "createdeco";
    public static final int MAX_LEVEL = 3;

    private DecoPalette() {}

    /** The createdeco block id for {@code part} at {@code level} (1-3). */
    public static String id(DecoPart part, int level) {
        // The level is checked first, so an out-of-range level such as 0 or 4 throws before the
        // part is looked at.
        final int lvl = checkLevel(level);
        // Shared metal prefix for parts whose path is the metal plus a suffix; e.g. SUPPORT at
        // level 2 gives copper_support.
        final String metal = lvl == 1 ? "andesite" : lvl == 2 ? "copper" : "industrial_iron";
        return switch (part) {
            case SHEET    -> lvl == 1 ? "andesite_sheet_metal" : lvl == 2 ? "copper_sheet_metal" : "brass_sheet_metal";
            case WINDOW   -> lvl == 1 ? "andesite_window" : lvl == 2 ? "copper_window" : "industrial_iron_window";
            case SUPPORT  -> metal + "_support";
            case CATWALK  -> metal + "_catwalk";
            case RAILING  -> metal + "_catwalk_railing";
            case LAMP     -> lvl == 1 ? "yellow_andesite_lamp" : lvl == 2 ? "yellow_copper_lamp" : "yellow_brass_lamp";
            case LAMP_WARN-> lvl < 3 ? "red_" + metal + "_lamp" : "red_industrial_iron_lamp";
            case BARS     -> lvl < 3 ? metal + "_bars" : "brass_bars";
            // Decals ignore the level, so every level yields the same path.
            case DECAL_FIRE     -> "decal_fire_diamond";
            case DECAL_FLUID    -> "decal_fluid";
            case DECAL_ELECTRIC -> "decal_electrical";
            case DECAL_CROSS    -> "decal_cross";
        };
    }

    /** Every distinct createdeco id in the palette, across all levels. */
    public static List<String> allIds() {
        final List<String> out = new ArrayList<>();
        for (int lvl = 1; lvl <= MAX_LEVEL; lvl++) {
            for (final DecoPart p : DecoPart.values()) {
                final String id = id(p, lvl);
                // Ids repeated across levels, such as the four decals, are kept once. With the
                // current parts, level 1 gives 12 ids and levels 2 and 3 each add 8 new ones, 28
                // in all, ordered by level and then by enum order.
                if (!out.contains(id)) out.add(id);
            }
        }
        return out;
    }

    /** Whether {@code part} is a wall-mounted decal (place against a wall face). */
    public static boolean wallMounted(DecoPart part) {
        return part == DecoPart.DECAL_FIRE || part == DecoPart.DECAL_FLUID
                || part == DecoPart.DECAL_ELECTRIC || part == DecoPart.DECAL_CROSS;
    }

    /** Default facing for {@code part}: supports stand up, everything else faces north. */
    public static Facing defaultFacing(DecoPart part) {
        return part == DecoPart.SUPPORT
                ? Facing.UP
                : Facing.NORTH;
    }

    private static int checkLevel(int level) {
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Deco level must be 1-" + MAX_LEVEL + ", got " + level);
        }
        return level;
    }
}
