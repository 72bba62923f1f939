/*
 * Job 32: the rescue and watch tickers as the mod registers them. A builder stuck in a pit whose path
 * to a far goal found nothing is lifted out by PitRescue's entity-tick listener onto the open surface;
 * a full builder hut gets a pickup from BuilderHutPickup's server-tick listener. Then the rules they rest
 * on: when a hut asks for a pickup, where a worker may stand, how repeated bumps escalate, and when a
 * walk near its goal counts as stalled at a wall.
 */
package com.albevo.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class RescueTest {

    @Test
    void builderStuckInAPitIsLiftedOntoOpenGround() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = (ServerLevel) colony.getWorld();
        final BlockPos c = colony.getCenter();
        // Ground from y 57 to 63, with a 3x3 pit down to y 58 in the middle.
        groundWithHole(level, c, 1, 6);
        final BuildingBuilder hut = (BuildingBuilder) ModBuildings.builder.get().createBuilding(colony, c.offset(15, 0, 15), 1, RotationMirror.NONE, true);
        final BlockPos bottom = c.below(6);
        final ICitizenData data = TestHost.citizen(colony, bottom);
        data.setWorkBuilding(hut);
        hut.assignCitizen(data);
        final EntityCitizen builder = (EntityCitizen) data.getEntity().orElseThrow();
        // His close-move toward a goal high above, 30 blocks away, finds nothing.
        assertTrue(PathRescue.foundNothing(PathRescue.moveClose(level, builder, c.offset(0, 20, 30), c, false)));
        assertNotNull(PitRescue.wayOut(level, builder));

        TestHost.tick(400);
        final BlockPos out = builder.blockPosition();
        assertEquals(c.getY(), out.getY());
        assertTrue(out.distSqr(bottom) < 100, "lifted to the nearest open spot, not far away: " + out);
        // Standing on open ground there is no pit to climb out of.
        assertNull(PitRescue.wayOut(level, builder));
    }

    /** Cobblestone ground seven deep under {@code c}, with a hole {@code half} blocks each way from it, {@code depth} deep. */
    private static void groundWithHole(final ServerLevel level, final BlockPos c, final int half, final int depth) {
        for (final BlockPos p : BlockPos.betweenClosed(c.offset(-20, -7, -20), c.offset(20, -1, 20))) {
            final boolean hole = Math.abs(p.getX() - c.getX()) <= half && Math.abs(p.getZ() - c.getZ()) <= half && p.getY() >= c.getY() - depth;
            if (!hole) level.setBlock(p, Blocks.COBBLESTONE.defaultBlockState(), 3);
        }
    }

    @Test
    void aCloseMoveToTheFootOfAShaftEndsOnItsRimAbove() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = (ServerLevel) colony.getWorld();
        final BlockPos c = colony.getCenter();
        // Solid ground with a 1x1 shaft four deep; the target is its bottom cell.
        groundWithHole(level, c, 0, 4);
        final EntityCitizen worker = (EntityCitizen) TestHost.citizen(colony, c.offset(3, 0, 3)).getEntity().orElseThrow();
        // Only the rim, four blocks above the target, is a stand.
        final PathResult<?> result = PathRescue.moveClose(level, worker, c.below(4), c, false);
        assertNotNull(result.getPath());
        assertEquals(c.getY(), result.getPath().getEndNode().y);
    }

    /** Runs the server up to the next tick the pickup check runs on. */
    private static void toNextCheck() {
        TestHost.tick(BuilderHutPickup.INTERVAL - TestHost.server().getTickCount() % BuilderHutPickup.INTERVAL);
    }

    @Test
    void fullBuilderHutAsksForAPickup() {
        final IColony colony = TestHost.colony();
        final BuildingBuilder hut = (BuildingBuilder) ModBuildings.builder.get().createBuilding(colony, colony.getCenter(), 1, RotationMirror.NONE, true);
        for (int i = 0; i < 18; i++) hut.getItemHandlerCap().insertItem(i, new ItemStack(Items.COBBLESTONE, 64), false);
        toNextCheck();
        // 18 of 27 slots is below the 0.7 share.
        assertTrue(hut.getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).isEmpty());
        hut.getItemHandlerCap().insertItem(18, new ItemStack(Items.GRAVEL, 5), false);
        toNextCheck();
        assertEquals(1, hut.getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).size());

        assertTrue(HutPickupRule.shouldRequest(21, 27, 1, 1, 0.75));
        assertFalse(HutPickupRule.shouldRequest(20, 27, 1, 1, 0.75));
        assertFalse(HutPickupRule.shouldRequest(27, 27, 0, 1, 0.75));
        assertFalse(HutPickupRule.shouldRequest(27, 27, 5, 0, 0.75));
        assertFalse(HutPickupRule.shouldRequest(27, 27, 5, 1, 0));
    }

    @Test
    void standRuleAcceptsCloseSpotsAndStandsAboveButNeverOnLeavesOrStraightOver() {
        assertTrue(StandRule.accepts(2, 1, 1, false));
        assertTrue(StandRule.accepts(2, 5, 1, false));
        assertFalse(StandRule.accepts(2, -5, 1, false));
        assertFalse(StandRule.accepts(2, 9, 1, false));
        assertFalse(StandRule.accepts(0, 3, 0, false));
        assertFalse(StandRule.accepts(1, 0, 0, true));
        assertFalse(StandRule.accepts(5, 0, 0, false));
        assertFalse(StandRule.offSite(10, 0, 0));
        assertTrue(StandRule.offSite(7, -7, 0));
    }

    @Test
    void bumpsReplanThenWaitThenMove() {
        final BumpCount count = new BumpCount();
        assertEquals(BumpCount.Action.REPLAN, count.bumped(1, 0));
        assertEquals(BumpCount.Action.REPLAN, count.bumped(1, 10));
        assertEquals(BumpCount.Action.REPLAN, count.bumped(1, 20));
        assertEquals(BumpCount.Action.WAIT, count.bumped(1, 30));
        assertEquals(BumpCount.Action.WAIT, count.bumped(1, 629));
        assertEquals(BumpCount.Action.MOVE, count.bumped(1, 630));
        // After a move, and at another spot, it starts over.
        assertEquals(BumpCount.Action.REPLAN, count.bumped(1, 640));
        assertEquals(BumpCount.Action.REPLAN, count.bumped(2, 650));
        // So does a bump long after the last one.
        final BumpCount late = new BumpCount();
        for (int i = 0; i < 3; i++) late.bumped(5, i);
        assertEquals(BumpCount.Action.REPLAN, late.bumped(5, 2 + BumpCount.FORGET + 1));
    }

    @Test
    void wallStallNeedsAFullWindowOfMostlyBumpsOnOneBlockNearTheGoal() {
        final WallStall stall = new WallStall();
        assertFalse(stall.sample(7, 0, true, true));
        for (int t = 20; t < WallStall.STILL_TICKS; t += 20) assertFalse(stall.sample(7, t, t % 80 != 0, true));
        // Three of every four samples bumped: a stall.
        assertTrue(stall.sample(7, WallStall.STILL_TICKS, true, true));
        // The window starts over; moving off the block or away from the goal restarts it as well.
        assertFalse(stall.sample(7, WallStall.STILL_TICKS + 20, true, true));
        final WallStall moved = new WallStall();
        moved.sample(7, 0, true, true);
        moved.sample(8, 300, true, true);
        assertFalse(moved.sample(8, WallStall.STILL_TICKS, true, true));
        assertTrue(moved.sample(8, 300 + WallStall.STILL_TICKS, true, true));
        final WallStall quiet = new WallStall();
        quiet.sample(7, 0, false, true);
        for (int t = 20; t <= WallStall.STILL_TICKS; t += 20) assertFalse(quiet.sample(7, t, t % 40 == 0, true));
    }
}
