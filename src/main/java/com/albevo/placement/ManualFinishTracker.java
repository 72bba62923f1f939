/*
 * Remembers the blocks that builds left to finish by hand, as ManualFinishPlacementHandler records
 * them, per dimension. Buildings ask which are still pending inside their bounds for their status
 * lines and problems. An entry is forgotten once the world holds its block: the check runs on
 * every query, on every SWEEP_TICKS-th server tick, and when MineColonies reports a construction.
 */
package com.albevo.placement;

import com.minecolonies.api.eventbus.events.colony.buildings.BuildingConstructionModEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Blocks waiting to be finished by hand. */
public final class ManualFinishTracker {

    /** A block still to place by hand: where, and the blueprint's state. */
    public record Entry(BlockPos pos, BlockState state) {}

    /** Once every five seconds at 20 ticks per second. */
    private static final int SWEEP_TICKS = 100;

    private static final Map<ResourceKey<Level>, Map<BlockPos, BlockState>> PENDING = new ConcurrentHashMap<>();

    private ManualFinishTracker() {}

    public static void record(final Level level, final BlockPos pos, final BlockState state) {
        PENDING.computeIfAbsent(level.dimension(), k -> new ConcurrentHashMap<>()).put(pos.immutable(), state);
    }

    /** The pending blocks between the two corners (inclusive, in any order), lowest first. */
    public static List<Entry> pending(final Level level, final BlockPos min, final BlockPos max) {
        final Map<BlockPos, BlockState> byPos = PENDING.get(level.dimension());
        if (byPos == null) return List.of();
        forgetFinished(level, byPos);
        final List<Entry> out = new ArrayList<>();
        byPos.forEach((pos, state) -> {
            if (between(pos.getX(), min.getX(), max.getX()) && between(pos.getY(), min.getY(), max.getY())
                    && between(pos.getZ(), min.getZ(), max.getZ())) {
                out.add(new Entry(pos, state));
            }
        });
        out.sort(Comparator.comparingInt((Entry e) -> e.pos().getY())
                .thenComparingInt(e -> e.pos().getX()).thenComparingInt(e -> e.pos().getZ()));
        return out;
    }

    public static int pendingCount(final Level level, final BlockPos min, final BlockPos max) {
        return pending(level, min, max).size();
    }

    public static void onBuildingConstructed(final BuildingConstructionModEvent event) {
        final Level level = event.getBuilding().getColony().getWorld();
        if (level != null) sweep(level);
    }

    public static void onServerTick(final ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % SWEEP_TICKS != 0) return;
        for (final ServerLevel level : event.getServer().getAllLevels()) {
            sweep(level);
        }
    }

    private static void sweep(final Level level) {
        final Map<BlockPos, BlockState> byPos = PENDING.get(level.dimension());
        if (byPos != null) forgetFinished(level, byPos);
    }

    /** Blocks are compared, not states, as the placement handler does; unloaded spots stay. */
    private static void forgetFinished(final Level level, final Map<BlockPos, BlockState> byPos) {
        byPos.entrySet().removeIf(e -> level.isLoaded(e.getKey())
                && level.getBlockState(e.getKey()).getBlock() == e.getValue().getBlock());
    }

    private static boolean between(final int v, final int a, final int b) {
        return v >= Math.min(a, b) && v <= Math.max(a, b);
    }
}
