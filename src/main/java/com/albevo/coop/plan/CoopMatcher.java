/*
 * Assigns helpers to sites in two passes that share one per-site load count. The first pass keeps
 * helpers whose current site is still open and under maxHelpers. The second fills open sites,
 * largest first, with the nearest available helpers inside the radius. The returned
 * citizen-to-site map is the complete new assignment, so a helper missing from it has no site.
 * shouldRelease is the same test the first pass uses to decide whether an existing assignment
 * survives.
 */
package com.albevo.coop.plan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Allocates free citizens to open cooperative sites. Valid existing assignments are kept; then the
 * biggest open sites are filled first with the nearest free helpers within the radius, up to
 * {@code maxHelpers} per site.
 */
public final class CoopMatcher {
    private CoopMatcher() {}

    /** A site: where it is, how big, and the stage its main is on. */
    public record SiteInfo(int siteId, long locX, long locZ, int blocks, MainStage stage, boolean mainAwake) {
        boolean open(int minBlocks) {
            // Open only while the main is awake, the site has at least minBlocks blocks, and its
            // stage allows some helper work, which rules out OTHER and LATER.
            return mainAwake && blocks >= minBlocks && !TaskPlanner.allowed(stage).isEmpty();
        }
    }

    /** A possible helper: its hut position, whether it is free, and its current site (negative if none). */
    public record HelperInfo(int citizenId, long hutX, long hutZ, boolean hasOwnOrder, boolean awake, int assignedSite) {
        boolean available() {
            return !hasOwnOrder && awake;
        }
    }

    /**
     * True when a helper should leave its site: cooperation is disabled, the helper is no longer
     * available, or the site is gone or no longer open.
     */
    public static boolean shouldRelease(HelperInfo h, Optional<SiteInfo> site, int minBlocks, boolean enabled) {
        return !enabled || !h.available() || site.isEmpty() || !site.get().open(minBlocks);
    }

    /**
     * @return map of citizenId -> siteId for the new/continuing assignments.
     */
    public static Map<Integer, Integer> match(List<SiteInfo> sites, List<HelperInfo> helpers,
                                              int maxHelpers, int radius, int minBlocks) {
        Map<Integer, Integer> result = new HashMap<>();
        // With no helper slots nothing is assigned, and existing assignments are dropped as well.
        if (maxHelpers <= 0) return result;

        Map<Integer, SiteInfo> byId = new HashMap<>();
        sites.forEach(s -> byId.put(s.siteId(), s));
        Map<Integer, Integer> load = new HashMap<>();

        // Sticky: keep every helper already committed to a still-open site with room.
        List<HelperInfo> free = new ArrayList<>();
        for (HelperInfo h : helpers) {
            SiteInfo current = byId.get(h.assignedSite());
            // A negative assignedSite means none. Kept helpers count against maxHelpers, so if
            // more than maxHelpers list the same site, the later ones in the list go back to the
            // free pool when they are available.
            if (h.assignedSite() >= 0
                    && !shouldRelease(h, Optional.ofNullable(current), minBlocks, true)
                    && load.getOrDefault(h.assignedSite(), 0) < maxHelpers) {
                result.put(h.citizenId(), h.assignedSite());
                load.merge(h.assignedSite(), 1, Integer::sum);
            } else if (h.available()) {
                free.add(h);
            }
        }

        List<SiteInfo> open = sites.stream().filter(s -> s.open(minBlocks))
                .sorted(Comparator.comparingInt(SiteInfo::blocks).reversed()).toList();
        // Squared distances are compared so no square root is needed; for example, radius 10
        // admits a hut 6 east and 8 south, since 36+64=100.
        long r2 = (long) radius * radius;
        for (SiteInfo s : open) {
            // Re-sorted for each site because the reference point changes, and helpers taken by
            // earlier sites have already been removed.
            free.sort(Comparator.comparingLong(h -> dist2(h, s))); // nearest first
            for (Iterator<HelperInfo> it = free.iterator(); it.hasNext(); ) {
                // Checked before each helper is taken, so a site stops at maxHelpers. Helpers
                // outside the radius are skipped but stay free for later sites.
                if (load.getOrDefault(s.siteId(), 0) >= maxHelpers) break;
                HelperInfo h = it.next();
                if (dist2(h, s) <= r2) {
                    result.put(h.citizenId(), s.siteId());
                    load.merge(s.siteId(), 1, Integer::sum);
                    it.remove();
                }
            }
        }
        return result;
    }

    private static long dist2(HelperInfo h, SiteInfo s) {
        long dx = h.hutX() - s.locX();
        long dz = h.hutZ() - s.locZ();
        return dx * dx + dz * dz;
    }

}
