/*
 * Tells whether a lift lobby opens onto open ground or an enclosed area, and which cells can be
 * walked to from it. scan flood-fills walkable cells outward through step moves and up or down
 * ladders. It gives up and calls the area open when it gets OPEN_AT blocks out horizontally,
 * collects MAX_CELLS cells or meets an unloaded neighbour. of keeps each result in a static cache
 * by lobby position for KEEP_TICKS game ticks, and leadsTo answers reachability from the kept
 * cells.
 */
package com.albevo.lift;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class LobbyArea {

    static final int OPEN_AT = 16;             // reaching this far out means open ground, not a room
    private static final int MAX_CELLS = 4000; // upper bound on the scan's size
    private static final int MAX_DROP = 3;
    private static final int NEAR = 3;         // distance from a cell still counted as reachable
    private static final int KEEP_TICKS = 1200;

    /**
     * Keyed by lobby position; an entry that expired or was scanned in another dimension is only
     * replaced on the next of call, and entries are dropped only by clear.
     */
    private static final Map<BlockPos, LobbyArea> CACHE = new HashMap<>();

    private final boolean open;
    private final Set<BlockPos> cells;
    /**
     * Game time at which a cached result expires; only of sets it, so a LobbyArea from a direct
     * scan call keeps 0.
     */
    private long until;
    /** Dimension a cached result was scanned in; only of sets it. */
    @Nullable
    private ResourceKey<Level> dim;

    private LobbyArea(boolean open, Set<BlockPos> cells) {
        this.open = open;
        this.cells = cells;
    }

    static void clear() { CACHE.clear(); }

    static LobbyArea of(ServerLevel level, BlockPos lobby) {
        LobbyArea a = CACHE.get(lobby);
        // A result scanned at tick 1000 expires at 2200 and is rescanned on the first call at or
        // after that tick.
        if (a == null || !level.dimension().equals(a.dim) || a.until <= level.getGameTime()) {
            a = scan(level, lobby);
            a.until = level.getGameTime() + KEEP_TICKS;
            a.dim = level.dimension();
            CACHE.put(lobby.immutable(), a);
        }
        return a;
    }

    /** Whether the position is one of the scanned cells. */
    public boolean holds(BlockPos pos) { return cells.contains(pos); }

    public boolean isOpen() { return open; }

    /** Whether the position is reachable from the lobby: always for an open area, otherwise
     *  if it lies within NEAR of a scanned cell. */
    public boolean leadsTo(BlockPos pos) {
        if (open) return true;
        // A linear pass over every cell, so the cost grows with the area, up to MAX_CELLS cells.
        for (BlockPos c : cells) {
            if (Math.abs(c.getX() - pos.getX()) <= NEAR
                    && Math.abs(c.getY() - pos.getY()) <= NEAR
                    && Math.abs(c.getZ() - pos.getZ()) <= NEAR) return true;
        }
        return false;
    }

    public static LobbyArea scan(ServerLevel level, BlockPos lobby) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        // Immutable copies go into the set and queue so their hashes cannot change under a mutable
        // caller position.
        seen.add(lobby.immutable());
        todo.add(lobby.immutable());
        while (!todo.isEmpty()) {
            BlockPos p = todo.poll();
            // Height is not limited, only horizontal reach: with the lobby at x 100, a cell at x
            // 116 reaches 16 and marks the area open. seen counts cells found, not cells already
            // expanded.
            if (Math.max(Math.abs(p.getX() - lobby.getX()), Math.abs(p.getZ() - lobby.getZ()))
                    >= OPEN_AT || seen.size() >= MAX_CELLS) {
                return new LobbyArea(true, Set.of());
            }
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos side = p.relative(d);
                if (!level.isLoaded(side)) return new LobbyArea(true, Set.of()); // unloaded: treat as open
                BlockPos next = step(level, p, side);
                // seen.add returns false for a cell already found, so each cell is queued once.
                if (next != null && seen.add(next)) todo.add(next);
            }
            // Ladders lead up from a cell on a ladder, and down onto a ladder below.
            if (ladder(level, p) && passable(level, p.above()) && passable(level, p.above(2))
                    && seen.add(p.above())) todo.add(p.above());
            // Stepping down onto a ladder needs no headroom check, unlike climbing up.
            if (ladder(level, p.below()) && seen.add(p.below())) todo.add(p.below());
        }
        return new LobbyArea(false, seen);
    }

    /** Where a step from one cell toward a side cell lands: one block up, level, or a drop of
     *  up to MAX_DROP blocks; null if it can't be taken. */
    @Nullable
    private static BlockPos step(ServerLevel level, BlockPos from, BlockPos side) {
        // Head room above the side cell is needed for every kind of step.
        if (!passable(level, side.above())) return null;
        if (!passable(level, side)) {
            // A blocked side cell can only be stepped up onto, which needs clear space two above
            // both cells and footing on the block above the side.
            return passable(level, from.above(2)) && passable(level, side.above(2))
                    && stands(level, side.above())
                    ? side.above() : null;
        }
        // The landing may be at most MAX_DROP blocks below the side cell; any blocking cell on the
        // way down rejects the step.
        for (int down = 0; down <= MAX_DROP; down++) {
            BlockPos p = side.below(down);
            if (!passable(level, p)) return null;
            if (stands(level, p)) return p;
        }
        return null;
    }

    private static boolean ladder(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof LadderBlock;
    }

    private static boolean passable(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Doors, gates, trapdoors and ladders can always be passed through.
        if (s.getBlock() instanceof DoorBlock || s.getBlock() instanceof FenceGateBlock
                || s.getBlock() instanceof TrapDoorBlock
                || s.getBlock() instanceof LadderBlock) return true;
        VoxelShape shape = s.getCollisionShape(level, pos);
        // Shapes no taller than half a block, such as slabs or carpets, are walked through as well
        // as empty ones.
        return shape.isEmpty() || shape.max(Direction.Axis.Y) <= 0.5D;
    }

    private static boolean stands(ServerLevel level, BlockPos pos) {
        BlockState at = level.getBlockState(pos);
        if (at.getBlock() instanceof LadderBlock
                || !at.getFluidState().isEmpty()) return true; // ladders and fluids hold a walker
        VoxelShape here = at.getCollisionShape(level, pos);
        if (!here.isEmpty() && here.max(Direction.Axis.Y) <= 0.5D) return true;
        VoxelShape floor = level.getBlockState(pos.below()).getCollisionShape(level, pos.below());
        // A block below counts as floor only when its collision top is at most one block high, so
        // shapes reaching above 1.0 are not stood on, and an empty shape below is no floor unless
        // it is a ladder.
        return ladder(level, pos.below()) || (!floor.isEmpty() && floor.max(Direction.Axis.Y) <= 1.0D);
    }
}
