package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.PathingOptions;
import com.minecolonies.core.entity.pathfinding.SurfaceType;
import com.minecolonies.core.entity.pathfinding.world.CachingBlockLookup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

// Stand-in for MineColonies's AbstractPathJob. The real search is an engine feature; here a job looks
// for the nearest node around its target that it accepts as destination (standing room, passable)
// and answers a two-node path to it, or no path.
public abstract class AbstractPathJob {
    /** The world the job searches. */
    private final Level actualWorld;
    protected final Level world;
    protected final CachingBlockLookup cachedBlockLookup;
    protected final BlockPos start;
    protected final Mob entity;
    protected final BlockPos.MutableBlockPos tempWorldPos = new BlockPos.MutableBlockPos();
    private final PathingOptions pathingOptions = new PathingOptions();
    /** Extra nodes the search may explore past its normal limit. */
    public int extraNodes = 0;
    /** How far around the search centre nodes are tried. */
    protected int maxRange = 8;
    private boolean reachesDestination;

    protected AbstractPathJob(final Level world, final BlockPos start, final Mob entity) {
        this.actualWorld = world;
        this.world = world;
        this.cachedBlockLookup = new CachingBlockLookup(world);
        this.start = start;
        this.entity = entity;
    }

    public PathingOptions getPathingOptions() {
        return pathingOptions;
    }

    public Mob getEntity() {
        return entity;
    }

    /** The node the search centres on. */
    protected abstract BlockPos getSearchCentre();

    /** Whether a node ends the search. */
    protected abstract boolean isAtDestination(MNode n);

    /** Whether the search reached its real goal (not only a node close to it). */
    public boolean isReachingDestination() {
        return reachesDestination;
    }

    /** Runs the search: nearest accepted node (by distance to the centre) wins. */
    public Path search() {
        final BlockPos centre = getSearchCentre();
        final MNode startNode = new MNode(null, start.getX(), start.getY(), start.getZ());
        final int range = maxRange + Math.max(0, extraNodes / 100);
        MNode best = null;
        for (int r = 0; r <= range && best == null; r++) {
            for (int dx = -r; dx <= r && best == null; dx++) {
                for (int dy = -r; dy <= r && best == null; dy++) {
                    for (int dz = -r; dz <= r && best == null; dz++) {
                        if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) != r) {
                            continue;
                        }
                        final int x = centre.getX() + dx;
                        final int y = centre.getY() + dy;
                        final int z = centre.getZ() + dz;
                        if (!isPassable(x, y, z, false, startNode) || !isPassable(x, y + 1, z, true, startNode)) {
                            continue;
                        }
                        if (!pathingOptions.canDrop && y < start.getY() - 3) {
                            continue;
                        }
                        final MNode n = new MNode(startNode, x, y, z);
                        if (isAtDestination(n)) {
                            best = n;
                        }
                    }
                }
            }
        }
        if (best == null) {
            reachesDestination = false;
            return null;
        }
        reachesDestination = true;
        final List<Node> nodes = new ArrayList<>();
        nodes.add(new Node(start.getX(), start.getY(), start.getZ()));
        nodes.add(new Node(best.x, best.y, best.z));
        return new Path(nodes, best.toBlockPos(), true);
    }

    /** Whether an entity's body (or head) fits at a position. */
    protected boolean isPassable(final int x, final int y, final int z, final boolean head, final MNode parent) {
        final BlockState state = cachedBlockLookup.getBlockState(x, y, z);
        return isPassable(state, x, y, z, parent, head);
    }

    protected boolean isPassable(final BlockState state, final int x, final int y, final int z, final MNode parent, final boolean head) {
        if (state.isAir()) {
            return true;
        }
        return state.getCollisionShape(world, tempWorldPos.set(x, y, z)).isEmpty()
            && SurfaceType.getSurfaceType(world, state, tempWorldPos, pathingOptions) != SurfaceType.NOT_PASSABLE;
    }
}
