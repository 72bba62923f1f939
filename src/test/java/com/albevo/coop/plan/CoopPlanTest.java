/*
 * Job 30, the plan rules co-op helpers rest on: CoopMatcher's sticky-then-biggest-site matching and its
 * release test, TaskPlanner's height window and its two pick orders (top layer sweep while clearing,
 * FILL before SOLID while building), the sector a helper claims, and ConstructionPhase only moving on.
 */
package com.albevo.coop.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CoopPlanTest {

    @Test
    void matcherKeepsValidHelpersThenFillsTheBiggestOpenSiteWithTheNearest() {
        final var small = new CoopMatcher.SiteInfo(1, 0, 0, 200, MainStage.FRAME, true);
        final var big = new CoopMatcher.SiteInfo(2, 100, 0, 500, MainStage.SOLID, true);
        final var finishing = new CoopMatcher.SiteInfo(3, 50, 0, 900, MainStage.LATER, true);
        final List<CoopMatcher.HelperInfo> helpers = List.of(
                new CoopMatcher.HelperInfo(1, 2, 0, false, true, 1),     // already at the small site
                new CoopMatcher.HelperInfo(2, -60, 0, false, true, -1),
                new CoopMatcher.HelperInfo(3, 110, 0, false, true, -1),
                new CoopMatcher.HelperInfo(4, 20, 0, false, true, -1),
                new CoopMatcher.HelperInfo(5, 101, 0, true, true, -1),   // busy with his own order
                new CoopMatcher.HelperInfo(6, 1000, 0, false, true, -1), // out of the radius
                new CoopMatcher.HelperInfo(7, -30, 0, false, true, 3));  // his site is finishing
        final Map<Integer, Integer> got = CoopMatcher.match(List.of(small, big, finishing), helpers, 2, 128, 150);
        // The big site goes first and takes the two nearest (3, then 4 at 80 blocks); the small site keeps
        // helper 1 and takes helper 7, freed from the finishing site and nearer than helper 2.
        assertEquals(Map.of(1, 1, 3, 2, 4, 2, 7, 1), got);
        assertTrue(CoopMatcher.match(List.of(small), helpers, 0, 128, 150).isEmpty());

        final var free = helpers.get(1);
        assertFalse(CoopMatcher.shouldRelease(free, Optional.of(small), 150, true));
        assertTrue(CoopMatcher.shouldRelease(free, Optional.of(small), 150, false));
        assertTrue(CoopMatcher.shouldRelease(free, Optional.of(small), 201, true));
        assertTrue(CoopMatcher.shouldRelease(free, Optional.empty(), 150, true));
        assertTrue(CoopMatcher.shouldRelease(free, Optional.of(new CoopMatcher.SiteInfo(1, 0, 0, 200, MainStage.FRAME, false)), 150, true));
        assertTrue(CoopMatcher.shouldRelease(helpers.get(4), Optional.of(big), 150, true));
        assertTrue(CoopMatcher.shouldRelease(new CoopMatcher.HelperInfo(2, -60, 0, false, false, 1), Optional.of(small), 150, true));
    }

    @Test
    void heightWindowKeepsHelpersOffTheMainsLayer() {
        // mainY 70, lead 4, as the comments give it.
        assertTrue(TaskPlanner.inWindow(new PlanCell(0, 70, 0, TaskKind.BREAK), 70, 4, false));
        assertFalse(TaskPlanner.inWindow(new PlanCell(0, 70, 0, TaskKind.BREAK), 70, 4, true));
        assertTrue(TaskPlanner.inWindow(new PlanCell(0, 66, 0, TaskKind.BREAK), 70, 4, true));
        assertFalse(TaskPlanner.inWindow(new PlanCell(0, 65, 0, TaskKind.BREAK), 70, 4, false));
        assertTrue(TaskPlanner.inWindow(new PlanCell(0, 74, 0, TaskKind.SOLID), 70, 4, false));
        assertFalse(TaskPlanner.inWindow(new PlanCell(0, 75, 0, TaskKind.SOLID), 70, 4, false));
        assertTrue(TaskPlanner.inWindow(new PlanCell(0, 90, 0, TaskKind.FILL), 70, 4, false));
        assertFalse(TaskPlanner.inWindow(new PlanCell(0, 70, 0, TaskKind.FILL), 70, 4, true));
        assertFalse(TaskPlanner.inWindow(new PlanCell(0, 69, 0, TaskKind.FILL), 70, 4, false));
        assertEquals(TaskKind.FILL, TaskPlanner.classify(true, false, false, 64, 64));
        assertEquals(TaskKind.SOLID, TaskPlanner.classify(true, false, false, 65, 64));
        assertEquals(null, TaskPlanner.classify(true, true, false, 65, 64));
    }

    @Test
    void pickSweepsTheTopLayerWhenClearingAndFillsFirstWhenBuilding() {
        final SectorSplitter.Layout layout = SectorSplitter.split(4, 4);
        // Two sectors along X: x 0-1 and x 2-3.
        final List<PlanCell> breaks = List.of(new PlanCell(0, 5, 0, TaskKind.BREAK), new PlanCell(1, 5, 1, TaskKind.BREAK),
                new PlanCell(1, 5, 0, TaskKind.BREAK), new PlanCell(0, 4, 1, TaskKind.BREAK), new PlanCell(3, 5, 0, TaskKind.BREAK));
        // Row x=0 runs up z, row x=1 runs down z; the lower layer and the other sector wait.
        assertEquals(List.of(breaks.get(0), breaks.get(1), breaks.get(2)),
                TaskPlanner.pick(breaks, MainStage.CLEAR, 8, layout, 0, 1, 4, 10));

        final List<PlanCell> build = List.of(new PlanCell(0, 3, 0, TaskKind.SOLID), new PlanCell(1, 2, 1, TaskKind.FILL),
                new PlanCell(1, 1, 1, TaskKind.FILL), new PlanCell(0, 2, 0, TaskKind.SOLID), new PlanCell(0, 9, 0, TaskKind.SOLID));
        // FILL first, each column bottom-up; SOLID beyond the lead (y 9) is left out.
        assertEquals(List.of(build.get(2), build.get(1), build.get(3), build.get(0)),
                TaskPlanner.pick(build, MainStage.FRAME, 1, layout, 0, 1, 4, 10));
        assertEquals(List.of(), TaskPlanner.pick(build, MainStage.LATER, 1, layout, 0, 1, 4, 10));
        // Shared work comes from the far end of the busiest sector.
        assertEquals(List.of(build.get(0)), TaskPlanner.pickToShare(build, MainStage.FRAME, 1, layout, List.of(0, 1), 1, 4, 1));
    }

    @Test
    void helperClaimsTheFreeSectorFarthestFromTheMain() {
        final SectorSplitter.Layout layout = SectorSplitter.split(10, 30);
        assertTrue(layout.alongZ());
        assertEquals(3, layout.count());
        assertEquals(Optional.of(2), SectorSplitter.nextFor(layout, Set.of(), Set.of(), 3));
        assertEquals(Optional.of(1), SectorSplitter.nextFor(layout, Set.of(2), Set.of(), 3));
        assertEquals(Optional.empty(), SectorSplitter.nextFor(layout, Set.of(2), Set.of(0, 1), 3));
        assertEquals(0, layout.sectorOf(5, -4));
        assertEquals(2, layout.sectorOf(5, 99));
    }

    @Test
    void constructionPhaseOnlyMovesOn() {
        assertEquals(ConstructionPhase.BUILDING, ConstructionPhase.BUILDING.next(MainStage.CLEAR));
        assertEquals(ConstructionPhase.CLEARING, ConstructionPhase.NONE.next(MainStage.CLEAR));
        assertEquals(ConstructionPhase.Event.CLEARED_NOW_BUILDING, ConstructionPhase.CLEARING.eventTo(ConstructionPhase.BUILDING));
        assertEquals(ConstructionPhase.Event.BUILDING_STARTED, ConstructionPhase.NONE.eventTo(ConstructionPhase.BUILDING));
        assertEquals(ConstructionPhase.Event.NONE, ConstructionPhase.BUILDING.eventTo(ConstructionPhase.BUILDING));
        assertTrue(ConstructionPhase.finished(false, true, 2, 2, ConstructionPhase.BUILDING));
        assertFalse(ConstructionPhase.finished(false, true, 1, 2, ConstructionPhase.BUILDING));
        assertFalse(ConstructionPhase.finished(true, false, 0, 0, ConstructionPhase.BUILDING));
        assertFalse(ConstructionPhase.finished(false, false, 0, 0, ConstructionPhase.CLEARING));
    }
}
