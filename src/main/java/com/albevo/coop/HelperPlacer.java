/*
 * Places and inspects single blueprint cells for helpers. Each method looks up the BlockInfo at a
 * local position in the handler's rotated blueprint, maps it to the world through the handler, and
 * compares it with the world using Structurize's state matching. placeAt rules out finished and
 * blocked cells before StructurePlacer runs. It then turns Structurize's outcome into a Result,
 * which callers use to decide whether to break, retry or wait. cellsOf builds the fixed cell list
 * that CoopSite keeps.
 */
package com.albevo.coop;

import com.albevo.coop.plan.PlanCell;
import com.albevo.coop.plan.TaskKind;
import com.albevo.coop.plan.TaskPlanner;
import com.ldtteam.structurize.blocks.ModBlocks;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.blueprints.v1.BlueprintTagUtils;
import com.ldtteam.structurize.placement.BlockPlacementResult;
import com.ldtteam.structurize.placement.StructurePlacer;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.ldtteam.structurize.util.BlockInfo;
import com.ldtteam.structurize.util.BlockUtils;
import com.minecolonies.api.items.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Placement and inspection of single blueprint cells for helpers, through Structurize's
 * {@code StructurePlacer}.
 */
public final class HelperPlacer {

    /**
     * Outcome of one placeAt call.
     */
    public enum Result {
        /** A block was placed. */
        PLACED,
        /** Already matches the blueprint; nothing happened. */
        ALREADY_DONE,
        /** Not enough material. */
        MISSING_ITEMS,
        /** Something is in the way that may not be broken. */
        BLOCKED,
        /** Something breakable is in the way and must be broken first. */
        BREAK_FIRST,
        /** Anything else. */
        FAILED
    }

    private HelperPlacer() {
    }

    /** Places the blueprint block at {@code localPos} at its world position. */
    public static Result placeAt(final HelperStructureHandler h, final BlockPos localPos) {
        final BlockInfo info = h.getBluePrint().getBlockInfoAsMap().get(localPos);
        if (info == null || info.getState() == null) return Result.FAILED;

        final BlockPos worldPos = h.getProgressPosInWorld(localPos);
        // Checking the match first means a finished cell reports ALREADY_DONE without spending
        // items.
        if (IPlacementHandler.doesWorldStateMatchBlueprintState(info, worldPos, h)) return Result.ALREADY_DONE;

        // A non-air block that may not be broken is BLOCKED here, before the placer runs, unless
        // it is water and the blueprint block is solid.
        if (!h.getWorld().getBlockState(worldPos).isAir() && !CoopSite.isBreakable(h.getWorld(), worldPos)
                && !fillsWater(h, worldPos, info)) return Result.BLOCKED;

        final BlockPlacementResult r = new StructurePlacer(h)
                .handleBlockPlacement(h.getWorld(), worldPos, null, info);
        return switch (r.getResult()) {
            case SUCCESS -> Result.PLACED;
            case MISSING_ITEMS -> Result.MISSING_ITEMS;
            // Structurize asked for a break first. It becomes BREAK_FIRST only when helpers are
            // allowed to break that block.
            case BREAK_BLOCK -> CoopSite.isBreakable(h.getWorld(), worldPos) ? Result.BREAK_FIRST : Result.BLOCKED;
            default -> Result.FAILED;
        };
    }

    /** A cell whose world block differs from the blueprint and may neither be broken nor filled over. */
    public static boolean isOccupied(final HelperStructureHandler h, final BlockPos localPos) {
        final BlockInfo info = h.getBluePrint().getBlockInfoAsMap().get(localPos);
        if (info == null || info.getState() == null) return false;
        final BlockPos worldPos = h.getProgressPosInWorld(localPos);
        // The same test as placeAt's BLOCKED check, plus not already matching, so a finished cell
        // is never occupied.
        return !h.getWorld().getBlockState(worldPos).isAir()
                && !CoopSite.isBreakable(h.getWorld(), worldPos)
                && !fillsWater(h, worldPos, info)
                && !IPlacementHandler.doesWorldStateMatchBlueprintState(info, worldPos, h);
    }

    /** A solid blueprint block may be placed into water. */
    private static boolean fillsWater(final HelperStructureHandler h, final BlockPos worldPos,
                                      final BlockInfo info) {
        return h.getWorld().getBlockState(worldPos).is(Blocks.WATER) && solidNonDeco(info.getState());
    }

    /** What the world holds at a cell next to what the blueprint wants there. */
    public static String describe(final HelperStructureHandler h, final BlockPos localPos) {
        final BlockInfo info = h.getBluePrint().getBlockInfoAsMap().get(localPos);
        final BlockPos worldPos = h.getProgressPosInWorld(localPos);
        // Missing blueprint info shows up as null in the text.
        return worldPos.toShortString() + " has " + h.getWorld().getBlockState(worldPos)
                + ", blueprint " + (info == null ? null : info.getState());
    }

    /** Whether the world block already matches the blueprint. */
    public static boolean isBuilt(final HelperStructureHandler h, final BlockPos localPos) {
        final BlockInfo info = h.getBluePrint().getBlockInfoAsMap().get(localPos);
        return info != null && info.getState() != null
                && IPlacementHandler.doesWorldStateMatchBlueprintState(info, h.getProgressPosInWorld(localPos), h);
    }

    /** Items this block needs that are not free for the handler. */
    public static List<ItemStack> requiredItems(final HelperStructureHandler h, final BlockPos localPos) {
        final BlockInfo info = h.getBluePrint().getBlockInfoAsMap().get(localPos);
        if (info == null || info.getState() == null) return List.of();
        final BlockPos worldPos = h.getProgressPosInWorld(localPos);
        final List<ItemStack> out = new ArrayList<>();
        for (final ItemStack s : PlacementHandlers.getHandler(h.getWorld(), worldPos, info.getState())
                .getRequiredItems(h.getWorld(), worldPos, info.getState(), info.getTileEntityData(), h))
            if (!h.isStackFree(s)) out.add(s);
        return out;
    }

    /** Highest local Y counted as ground, from the blueprint's ground-level tag. */
    public static int groundTopY(final Blueprint bp) {
        // The primary block offset's Y + 1 is the second argument. Subtracting one turns a count
        // of levels into the top local Y, e.g. 3 levels give Y 2.
        return BlueprintTagUtils.getNumberOfGroundLevels(bp, bp.getPrimaryBlockOffset().getY() + 1) - 1;
    }

    /** Whether a blueprint state counts as solid and not decoration; the solid substitution block always does. */
    public static boolean solidNonDeco(final BlockState state) {
        if (state.getBlock() == ModBlocks.blockSolidSubstitution.get()) return true;
        // Solid means canBlockFloatInAir is true and the state is not in the decorationItems tag.
        return BlockUtils.canBlockFloatInAir(state) && !state.is(ModTags.decorationItems);
    }

    /** The blueprint's non-air cells that {@link TaskPlanner#classify} gives a task kind. */
    public static List<PlanCell> cellsOf(final Blueprint bp) {
        final int ground = groundTopY(bp);
        final List<PlanCell> cells = new ArrayList<>();
        for (final Map.Entry<BlockPos, BlockInfo> e : bp.getBlockInfoAsMap().entrySet()) {
            final BlockState state = e.getValue().getState();
            if (state == null || state.isAir()) continue;
            final BlockPos p = e.getKey();
            final TaskKind kind = TaskPlanner.classify(solidNonDeco(state),
                    e.getValue().hasTileEntityData(), false, p.getY(), ground);
            // Cells that classify returns null for are left out and never planned.
            if (kind != null) cells.add(new PlanCell(p.getX(), p.getY(), p.getZ(), kind));
        }
        return cells;
    }
}
