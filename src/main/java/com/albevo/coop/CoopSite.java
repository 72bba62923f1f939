/*
 * Tracks one shared build site for helper workers, built once from an already rotated blueprint:
 * the planned cells, which ones are finished or waiting for a retry tick, and which sector each
 * helper holds. The main builder's state comes in through setMain, which fixes the Y band and
 * sector that the planner reads. nextCells then filters the open cells and passes them to
 * TaskPlanner: first for the helper's own sector, then for a free sector, then as shared work.
 * While clearing, the candidates are rebuilt from the world on every call by breakCells instead of
 * coming from the fixed blueprint list. Done and retry state live only in memory.
 */
package com.albevo.coop;

import com.albevo.coop.plan.MainStage;
import com.albevo.coop.plan.PlanCell;
import com.albevo.coop.plan.SectorSplitter;
import com.albevo.coop.plan.TaskKind;
import com.albevo.coop.plan.TaskPlanner;
import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blocks.ModBlocks;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;
import com.ldtteam.structurize.util.BlockInfo;
import com.minecolonies.api.entity.ai.workers.util.IBuilderUndestroyable;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * One construction site as the helpers see it: the blueprint's cells, which of them are done or
 * deferred, where the main builder is, and which sector each helper works in.
 */
public final class CoopSite {

    /** Ticks before a cell that failed is offered again. */
    public static final long RETRY_TICKS = 200L;

    /** Longer delay for a cell held by a block that cannot be broken. */
    public static final long OCCUPIED_RETRY_TICKS = 2400L;

    private final Level level;
    private final int workOrderId;
    private final BlockPos mainHutPos;
    private final BlockPos anchor;
    private final Blueprint blueprint;
    private final RotationMirror rotMir;
    private final SiteLink link;
    private final List<PlanCell> cells;
    private final SectorSplitter.Layout layout;

    /**
     * Finished cells; markDone adds to it and also drops any retry entry, so a finished cell is
     * never offered again.
     */
    private final Set<PlanCell> done = new HashSet<>();
    /**
     * Game tick before which a cell is not offered. Entries stay after their tick passes and are
     * only removed by markDone.
     */
    private final Map<PlanCell, Long> retryAt = new HashMap<>();
    /**
     * Citizen id to sector index. A helper is recorded only when nextCells gives it a free sector.
     */
    private final Map<Integer, Integer> sectorOf = new HashMap<>();
    private MainStage mainStage = MainStage.OTHER;
    /** Local Y the main builder is working at. {@code -1} = unknown. */
    private int mainY = -1;
    /** Position of the main along the layout's axis: local Z when the layout runs along Z, else X. */
    private int mainCoord;
    /** Sector the main builder is in. {@code -1} = unknown. */
    private int mainSector = -1;
    /** Levels below the main's Y that are open to helpers. */
    private int lead = TaskPlanner.DEFAULT_LEAD;

    public CoopSite(final Level level, final int workOrderId, final BlockPos mainHutPos, final BlockPos anchor,
                    final Blueprint rotatedBlueprint, final RotationMirror rotMir, final SiteLink link) {
        this.level = level;
        this.workOrderId = workOrderId;
        this.mainHutPos = mainHutPos;
        this.anchor = anchor;
        this.blueprint = rotatedBlueprint;
        this.rotMir = rotMir;
        this.link = link;
        // Computed once here, so the non-clearing stages always work from this fixed list.
        this.cells = HelperPlacer.cellsOf(rotatedBlueprint);
        // Sectors are laid out over the blueprint's X/Z footprint only; Y plays no part in which
        // sector a cell belongs to.
        this.layout = SectorSplitter.split(rotatedBlueprint.getSizeX(), rotatedBlueprint.getSizeZ());
    }

    public int workOrderId()
    {
        return workOrderId;
    }

    public BlockPos anchor()
    {
        return anchor;
    }

    public BlockPos mainHutPos()
    {
        return mainHutPos;
    }

    public List<PlanCell> cells()
    {
        return cells;
    }

    public MainStage mainStage()
    {
        return mainStage;
    }

    /**
     * Updates the main builder's stage and position.
     *
     * @param localProgress the main's progress position relative to the site, or null when unknown.
     */
    public void setMain(final MainStage stage, @Nullable final BlockPos localProgress) {
        this.mainStage = stage;
        // A negative Y is treated the same as having no position.
        final boolean known = localProgress != null && localProgress.getY() >= 0;
        // Without a position, clearing starts from the top of the blueprint.
        this.mainY = known ? localProgress.getY() : stage == MainStage.CLEAR ? (int) blueprint.getSizeY() : -1;
        // When the position is unknown the coordinate is 0, so nextCells measures sector distance
        // from the layout's start.
        this.mainCoord = known ? (layout.alongZ() ? localProgress.getZ() : localProgress.getX()) : 0;
        this.mainSector = known ? layout.sectorOf(localProgress.getX(), localProgress.getZ()) : -1;
    }

    public void setLead(int lead) {
        this.lead = lead;
    }

    /**
     * Cells to break, top-down, in the levels from the main's Y down to {@code lead} levels below
     * it: the world block is breakable and does not yet match the blueprint. Fluid substitution
     * cells are skipped.
     */
    public List<PlanCell> breakCells() {
        List<PlanCell> out = new ArrayList<>();
        // A probe with a zero-slot inventory and no worker, used only for local-to-world mapping
        // and state matching.
        final HelperStructureHandler probe = handlerFor(level, new ItemStackHandler(0), null);
        final Map<BlockPos, BlockInfo> infos = blueprint.getBlockInfoAsMap();
        // Clamped so that a mainY above the blueprint starts at its top level and a negative
        // bottom stops at 0.
        final int top = Math.min(blueprint.getSizeY() - 1, mainY);
        final int bottom = Math.max(0, mainY - lead);
        // Y outermost and counting down, so the list runs level by level from the top.
        for (int y = top; y >= bottom; y--) {
            for (int z = 0; z < blueprint.getSizeZ(); z++) {
                for (int x = 0; x < blueprint.getSizeX(); x++) {
                    final BlockPos local = new BlockPos(x, y, z);
                    final BlockInfo info = infos.get(local);
                    if (info == null || info.getState() == null
                            || info.getState().getBlock() == ModBlocks.blockFluidSubstitution.get()) continue;
                    final BlockPos world = probe.getProgressPosInWorld(local);
                    if (!isBreakable(level, world)) continue;
                    // Blocks that already match the blueprint need no breaking and are left out.
                    if (IPlacementHandler.doesWorldStateMatchBlueprintState(info, world, probe)) continue;
                    out.add(new PlanCell(x, y, z, TaskKind.BREAK));
                }
            }
        }
        return out;
    }

    /**
     * Whether a helper may break the block: not air, fluid, bedrock or builder-protected, no block
     * entity unless it is a domum_ornamentum block, and no fluid next to it.
     */
    public static boolean isBreakable(final Level level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty() || state.is(Blocks.BEDROCK)
                || state.getBlock() instanceof IBuilderUndestroyable) return false;
        // Blocks with a block entity stay, except domum_ornamentum blocks.
        if (level.getBlockEntity(pos) != null && !textured(state)) return false;
        // A block holding back a fluid stays.
        for (final Direction d : Direction.values())
            if (!level.getFluidState(pos.relative(d)).isEmpty()) return false;
        return true;
    }

    /** Whether the block comes from domum_ornamentum. */
    static boolean textured(final BlockState state) {
        // Compares only the namespace of the block's registry key.
        return "domum_ornamentum".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace());
    }

    /** A structure handler for this site, using the given inventory and worker. */
    public HelperStructureHandler handlerFor(final Level level, final IItemHandler inventory,
                                             @Nullable final AbstractEntityCitizen worker) {
        return new HelperStructureHandler(level, anchor, blueprint, rotMir, inventory, link, worker);
    }

    /** Marks a cell done, in memory only. */
    public void markDone(final PlanCell c) {
        done.add(c);
        retryAt.remove(c);
    }

    /** Keeps the cell in the pool but does not offer it again before {@link #RETRY_TICKS} have passed. */
    public void retryLater(final PlanCell c, final long now) {
        retryLater(c, now, RETRY_TICKS);
    }

    public void retryLater(final PlanCell c, final long now, final long ticks) {
        // Overwrites any earlier retry tick for the cell.
        retryAt.put(c, now + ticks);
    }

    /** Forgets the sector of a worker that leaves this site. */
    public void leave(final int citizenId) {
        sectorOf.remove(citizenId);
    }

    /**
     * Up to {@code max} cells for one helper: first from the sector it holds, then from a free
     * sector furthest from the main, otherwise shared from the taken ones.
     */
    public List<PlanCell> nextCells(final int citizenId, final int max, final long now) {
        // In CLEAR the list is rescanned from the world on every call, so already broken blocks
        // drop out without any markDone.
        final List<PlanCell> all = mainStage == MainStage.CLEAR ? breakCells() : cells;
        final List<PlanCell> open = new ArrayList<>(all.size());
        for (final PlanCell c : all)
            if (!done.contains(c) && retryAt.getOrDefault(c, Long.MIN_VALUE) <= now) open.add(c);

        final Integer own = sectorOf.get(citizenId);
        if (own != null) {
            // The held sector is tried first. If it yields nothing, the helper falls through and
            // may move to another sector.
            final List<PlanCell> picked = TaskPlanner.pick(open, mainStage, mainY, layout, own, mainSector, lead, max);
            if (!picked.isEmpty()) return picked;
        }

        final Set<Integer> taken = new HashSet<>();
        // Sectors held by other helpers. The caller's own sector is left out, so it still counts
        // as free.
        sectorOf.forEach((cid, s) -> { if (cid != citizenId) taken.add(s); });
        // Furthest from the main first; the stable sort keeps index order on ties.
        final List<Integer> order = new ArrayList<>();
        for (int s = 0; s < layout.count(); s++) if (!taken.contains(s)) order.add(s);
        // Example: sector centres 2, 8 and 14 with mainCoord 3 give distances 1, 5 and 11, so the
        // order is 2, 1, 0.
        order.sort(Comparator.comparingDouble((final Integer s) -> Math.abs(layout.centre(s) - mainCoord)).reversed());
        for (final int s : order) {
            final List<PlanCell> picked = TaskPlanner.pick(open, mainStage, mainY, layout, s, mainSector, lead, max);
            // The first free sector that yields work is claimed and replaces the helper's previous
            // entry.
            if (!picked.isEmpty()) { sectorOf.put(citizenId, s); return picked; }
        }
        // The shared fallback records no sector, so sectorOf keeps whatever the helper held
        // before.
        return TaskPlanner.pickToShare(open, mainStage, mainY, layout, taken, mainSector, lead, max);
    }

    /** Blocks in the blueprint that are not air. */
    public static int blockCount(final Blueprint bp) {
        int n = 0;
        // Counts every non-null, non-air state in the whole blueprint, whatever the task
        // classification.
        for (final BlockInfo info : bp.getBlockInfoAsList())
            if (info.getState() != null && !info.getState().isAir()) n++;
        return n;
    }
}
