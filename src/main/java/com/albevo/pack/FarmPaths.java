/*
 * Pure string rules that map pack-relative blueprint paths onto the jar layout
 * group/section/building/... A path is normalized first. It is then recognized either as legacy
 * (its first segment is a building prefix) or as a group path that lacks its section; in both
 * cases the section from SECTION_OF is inserted, and any other path passes through unchanged.
 * FarmBlueprintSource relies on toFile for every jar lookup, and on GROUP, SECTIONS, isRoot and
 * normalize to build categories.
 */
package com.albevo.pack;

import java.util.List;
import java.util.Map;

/**
 * Path rules for the packed farm blueprints, which ship as the {@value #GROUP} tree in this
 * mod's jar (see {@link FarmBlueprintSource#ROOT}).
 *
 * <p>On disk every building sits under a section folder of the group:
 * {@code createfactories/<section>/<building>/...}. A path that starts directly with a known
 * building prefix, or with {@code createfactories/<building>}, is mapped onto that location.
 */
public final class FarmPaths {

    /** The packed modpack, under which every building is sectioned. */
    public static final String GROUP = "createfactories";

    public static final String PREFIX = "createfarm";

    /** The fixed building-type prefixes, for first-segment lookups. {@code createfarm} leads. */
    public static final List<String> PREFIXES = List.of(
        "createfarm", "cobblefactory", "gravelwash", "andesitefactory", "alloyfactory",
        "watermill", "windmill", "treefarm", "factorycourier", "elevator", "fluidhub", "beefarm",
        "spoutfactory", "steamplant", "brassfactory", "industrialcomplex", "horsestation",
        "dock", "precisionfactory");

    /** The sections under {@link #GROUP}; each building is filed under one of them. */
    public static final List<String> SECTIONS = List.of("farms", "factories", "power", "logistics");

    /** Each building's section, one per prefix above. */
    private static final Map<String, String> SECTION_OF = Map.ofEntries(
        Map.entry("createfarm", "farms"),
        Map.entry("treefarm", "farms"),
        Map.entry("beefarm", "farms"),
        Map.entry("cobblefactory", "factories"),
        Map.entry("gravelwash", "factories"),
        Map.entry("andesitefactory", "factories"),
        Map.entry("alloyfactory", "factories"),
        Map.entry("spoutfactory", "factories"),
        Map.entry("brassfactory", "factories"),
        Map.entry("industrialcomplex", "factories"),
        Map.entry("precisionfactory", "factories"),
        Map.entry("watermill", "power"),
        Map.entry("windmill", "power"),
        Map.entry("steamplant", "power"),
        Map.entry("factorycourier", "logistics"),
        Map.entry("elevator", "logistics"),
        Map.entry("fluidhub", "logistics"),
        Map.entry("horsestation", "logistics"),
        Map.entry("dock", "logistics"));

    private FarmPaths() {}

    /** The section a bare building type files under; unknown types go to "factories". */
    public static String section(final String building) {
        // For example, "windmill" gives "power", and an unknown "foo" gives "factories".
        return SECTION_OF.getOrDefault(building, "factories");
    }

    /** Forward slashes, no leading or trailing slashes. */
    public static String normalize(final String subPath) {
        // For example, "\\createfarm\\a\\" becomes "createfarm/a". Repeated leading or trailing
        // slashes are all removed, so "/" becomes "".
        String s = subPath.replace('\\', '/');
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** Whether a path lies inside the group tree or starts with a known building prefix. */
    public static boolean isInjected(final String subPath) {
        final String s = normalize(subPath);
        // The "/" after GROUP keeps a name such as "createfactoriesx" from counting as inside the
        // group.
        return s.equals(GROUP) || s.startsWith(GROUP + "/") || isLegacy(s);
    }

    /** True when a normalized path is a building prefix or lies below one. */
    static boolean isLegacy(final String normalized) {
        for (final String prefix : PREFIXES) {
            // For example, "dock" and "dock/small" match, while "docks/small" does not.
            if (normalized.equals(prefix) || normalized.startsWith(prefix + "/")) {
                return true;
            }
        }
        return false;
    }

    /** {@code subPath} with its on-disk location applied, so the file lookup finds it. */
    public static String toFile(final String subPath) {
        final String s = normalize(subPath);
        // Legacy example: "createfarm/small" becomes "createfactories/farms/createfarm/small".
        if (isLegacy(s)) {
            return grouped(s);
        }
        // Group path without a section: insert the building's section.
        if (s.startsWith(GROUP + "/")) {
            final String rest = s.substring(GROUP.length() + 1);
            // For example, "createfactories/windmill/a" has rest "windmill/a" and becomes
            // "createfactories/power/windmill/a". An already sectioned
            // "createfactories/power/windmill" has rest "power/windmill", which is not legacy, so
            // it is returned as is.
            if (isLegacy(rest)) {
                return grouped(rest);
            }
        }
        return s;
    }

    /** A building path placed under the group and its building's section. */
    public static String grouped(final String buildingPath) {
        final String s = normalize(buildingPath);
        final int slash = s.indexOf('/');
        // The building is the first segment, or the whole string when there is no slash, as with a
        // bare "dock".
        final String building = slash < 0 ? s : s.substring(0, slash);
        return GROUP + "/" + section(building) + "/" + s;
    }

    /** True for the pack root. */
    public static boolean isRoot(final String subPath) {
        // True for "", "/", "\\" and any other string made only of slashes.
        return normalize(subPath).isEmpty();
    }
}
