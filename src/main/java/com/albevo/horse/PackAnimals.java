/*
 * Finds the colony's pack animals (donkeys and mules), decides which huts still need one, and
 * picks a free post near each hut to tie them to. A horse belongs to a hut through a long stored
 * in its persistent data under HUT_TAG, and at, unserved and builderHasPack all read that tag
 * back. freePost first scans a small cube around the hut, then falls back to a wider scan around
 * the building's footprint that skips other buildings. Wider-scan results are cached per dimension
 * and hut in a static map for SEARCH_EVERY ticks, and forgetPosts empties that map.
 */
package com.albevo.horse;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingStable;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side helpers for the colony's pack animals: which ones are ready, which huts they serve
 * and where they can be tied.
 */
public final class PackAnimals {

    /** A horse's hut, stored on the horse: {@link BlockPos}{@code .asLong()}. */
    public static final String HUT_TAG = "albevoPackHut";

    public static final String POST_KEY = "albevo.stable.need_post";

    /** Horizontal reach of a post search around a hut. */
    public static final int POST_RANGE = 5;

    private PackAnimals() {
    }

    /** How far from its hut a hut's horse is looked for. */
    private static final int FAR = 40;

    /** Ticks before a hut's wider post search runs again. */
    private static final int SEARCH_EVERY = 100;

    /**
     * Keyed by {@link GlobalPos}, not the bare pos: two dimensions can have a hut at the same block,
     * and a shared key would answer one with the other's post.
     */
    private static final java.util.Map<net.minecraft.core.GlobalPos, Searched> SEARCHED =
            new java.util.HashMap<>();

    /**
     * Keeps "found nothing" apart from "never looked". A hit goes stale too, once its post is taken.
     */
    private record Searched(@org.jetbrains.annotations.Nullable BlockPos post, long at) {
    }

    /** Drops every cached search. */
    static void forgetPosts() {
        // After this, the next freePost(level, IBuilding) call for every hut runs the wider scan
        // again instead of reusing an answer.
        SEARCHED.clear();
    }

    public static boolean isPack(@Nullable Entity e) {
        // A null entity gives false, because instanceof is false for null.
        return e instanceof Donkey || e instanceof Mule;
    }

    public static boolean ready(AbstractHorse h) {
        // Each check must pass, in order. The pattern binding c is needed because hasChest exists
        // only on chested horses.
        return isPack(h)
                && h.isAlive()
                && !h.isBaby()
                && h.isTamed()
                && h instanceof AbstractChestedHorse c
                && c.hasChest();
    }

    public static boolean assigned(Entity e) {
        // Only checks that the tag is present, not that its hut still exists or is built.
        return e.getPersistentData().contains(HUT_TAG);
    }

    /** Built builders' huts and warehouses. */
    public static java.util.List<IBuilding> targets(IColony colony) {
        java.util.List<IBuilding> out = new java.util.ArrayList<>();
        // Keeps only builder huts and warehouses that report isBuilt; every other building type,
        // and any unfinished one, is skipped.
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (!(b instanceof BuildingBuilder) && !(b instanceof BuildingWareHouse)) {
                continue;
            }
            if (!b.isBuilt()) {
                continue;
            }
            out.add(b);
        }
        return out;
    }

    private static AABB around(BlockPos hut) {
        // The unit box of the hut block grows by 40 on every side, so it spans 81 blocks along
        // each axis.
        return new AABB(hut).inflate(FAR, FAR, FAR);
    }

    /** This hut's living pack animal within {@link #FAR} blocks, or {@code null}. */
    @Nullable
    public static AbstractHorse at(ServerLevel level, BlockPos hut) {
        // The isPack filter runs inside the entity query, so only donkeys and mules reach the tag
        // check.
        for (AbstractHorse h : level.getEntitiesOfClass(AbstractHorse.class, around(hut), PackAnimals::isPack)) {
            // The stored long must equal this hut's asLong exactly. The first living match is
            // returned, and the order in which entities arrive is not defined here.
            if (h.getPersistentData().getLong(HUT_TAG) == hut.asLong() && h.isAlive()) {
                return h;
            }
        }
        return null;
    }

    /**
     * The nearest post close to the hut that no horse is tied to. Taken means HorseHitch.tiedTo —
     * the horse says who holds his lead.
     */
    @Nullable
    public static BlockPos freePost(ServerLevel level, BlockPos hut) {
        // Covers only the small cube around the hut and does not check that chunks are loaded,
        // unlike freePostAround.
        return freeNear(level, hut, PackPosts::isPost);
    }

    @Nullable
    private static BlockPos freeNear(ServerLevel level, BlockPos hut, Predicate<BlockState> which) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The cube runs 5 blocks out horizontally and 2 up or down, 11 by 5 by 11, so 605
        // positions are tested.
        for (BlockPos p : BlockPos.betweenClosed(hut.offset(-POST_RANGE, -2, -POST_RANGE),
                hut.offset(POST_RANGE, 2, POST_RANGE))) {
            if (!which.test(level.getBlockState(p))) {
                continue;
            }
            // Any horse reported as tied to this block makes it taken.
            if (HorseHitch.tiedTo(level, p) != null) {
                continue;
            }
            // Squared distance is enough for comparing. The strict less-than keeps the first
            // position scanned when two are equally close.
            double d = p.distSqr(hut);
            if (d < bestDist) {
                // The iterator hands out one mutable position it keeps changing, so a frozen copy
                // is stored.
                best = p.immutable();
                bestDist = d;
            }
        }
        return best;
    }

    /**
     * A free post near the hut, or else one around the whole building. The wider search is only
     * kept in memory, per hut, for {@link #SEARCH_EVERY} ticks.
     */
    @Nullable
    public static BlockPos freePost(ServerLevel level, IBuilding hut) {
        // A free post in the small cube always wins and never touches the cache.
        BlockPos near = freePost(level, hut.getPosition());
        if (near != null) {
            return near;
        }
        // The wider scan is costly, so a recent answer is reused.
        long now = level.getGameTime();
        // Including the dimension keeps huts at the same block in different worlds apart.
        net.minecraft.core.GlobalPos key = net.minecraft.core.GlobalPos.of(level.dimension(), hut.getPosition());
        Searched last = SEARCHED.get(key);
        // Example: an entry stamped at 1000 is reused at tick 1099 but rescanned at 1100. An entry
        // stamped after now counts as stale. A cached null is returned without checking the world
        // again.
        if (last != null && now >= last.at && now - last.at < SEARCH_EVERY
                // A cached hit only counts while it is still a post and still free.
                && (last.post == null || (PackPosts.isPost(level.getBlockState(last.post))
                        && HorseHitch.tiedTo(level, last.post) == null))) {
            return last.post;
        }
        // A miss, or a stale or taken post, triggers a rescan. Even a null result is stored with
        // the current time, so the next 100 ticks skip the scan.
        BlockPos post = searchAround(level, hut);
        SEARCHED.put(key, new Searched(post, now));
        return post;
    }

    @Nullable
    private static BlockPos searchAround(ServerLevel level, IBuilding hut) {
        // Posts inside any other building of the colony are skipped.
        net.minecraft.util.Tuple<BlockPos, BlockPos> c = hut.getCorners();
        // Corners are put in min/max order because getCorners does not promise which corner comes
        // first.
        BlockPos min = BlockPos.min(c.getA(), c.getB());
        BlockPos max = BlockPos.max(c.getA(), c.getB());
        // Collects every other building's box once, so the post loop tests plain arrays rather
        // than calling into the building manager again.
        java.util.List<BlockPos[]> others = new java.util.ArrayList<>();
        for (IBuilding b : hut.getColony().getServerBuildingManager().getBuildings().values()) {
            if (b == hut) {
                continue;
            }
            net.minecraft.util.Tuple<BlockPos, BlockPos> o = b.getCorners();
            others.add(new BlockPos[]{BlockPos.min(o.getA(), o.getB()), BlockPos.max(o.getA(), o.getB())});
        }
        // A position counts as elsewhere if it falls inside any other building's box, bounds
        // included.
        return freePostAround(level, hut.getPosition(), min, max,
                p -> others.stream().anyMatch(o -> inside(p, o[0], o[1])));
    }

    private static boolean inside(BlockPos p, BlockPos min, BlockPos max) {
        // Both ends are inclusive on all three axes.
        return p.getX() >= min.getX() && p.getX() <= max.getX()
                && p.getY() >= min.getY() && p.getY() <= max.getY()
                && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
    }

    /**
     * The nearest free, loaded post within {@link #POST_RANGE} blocks of the building's corners, from
     * three below its floor up to two above the higher of hut and floor. The post needs no collision
     * above it, and {@code other} rules out spots that belong elsewhere.
     */
    @Nullable
    public static BlockPos freePostAround(ServerLevel level, BlockPos hut, BlockPos min, BlockPos max,
                                          java.util.function.Predicate<BlockPos> other) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Example: corners (10,64,10) and (20,70,20) with the hut at y 65 give top 67. The scan
        // then covers x and z 5 to 25 and y 61 to 67, so the building's own max y is not used.
        int top = Math.max(hut.getY(), min.getY()) + 2;
        for (BlockPos p : BlockPos.betweenClosed(
                new BlockPos(min.getX() - POST_RANGE, min.getY() - POST_RANGE + 2, min.getZ() - POST_RANGE),
                new BlockPos(max.getX() + POST_RANGE, top, max.getZ() + POST_RANGE))) {
            // Unloaded positions are dropped before any block state is read.
            if (!level.isLoaded(p)) {
                continue;
            }
            if (!PackPosts.isPost(level.getBlockState(p))) {
                continue;
            }
            // The block above the post must have no collision shape.
            net.minecraft.world.level.block.state.BlockState above = level.getBlockState(p.above());
            // Example: air above passes, while a slab or full block above fails.
            if (!above.getCollisionShape(level, p.above()).isEmpty()) {
                continue;
            }
            // The other-building test comes after the cheaper block checks, so it runs only for
            // real posts.
            if (other.test(p)) {
                continue;
            }
            // Skip posts a horse is already tied to.
            if (HorseHitch.tiedTo(level, p) != null) {
                continue;
            }
            // Distance is measured to the hut block, not to the building box, so the post closest
            // to the hut wins.
            double d = p.distSqr(hut);
            if (d < bestDist) {
                best = p.immutable();
                bestDist = d;
            }
        }
        return best;
    }

    /** Loaded target buildings with no horse of their own nearby and none out travelling. */
    public static List<IBuilding> unserved(ServerLevel level, IColony colony) {
        List<IBuilding> out = new ArrayList<>();
        for (IBuilding b : targets(colony)) {
            // isLoaded runs first, so neither the entity search nor the travel check runs for a
            // hut in unloaded chunks.
            if (level.isLoaded(b.getPosition()) && at(level, b.getPosition()) == null
                    && !PackTravel.out(level, b.getPosition())) {
                out.add(b);
            }
        }
        return out;
    }

    /** True when horses are waiting and some unserved building has no free post to tie one to. */
    public static boolean needsPost(ServerLevel level, IColony colony) {
        // With no waiting horse, no post is needed, and the post scans below are skipped entirely.
        if (waiting(level, colony).isEmpty()) {
            return false;
        }
        for (IBuilding b : unserved(level, colony)) {
            // This call can run and cache the wider scan for each unserved building.
            if (freePost(level, b) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the hut has a pack animal: one near the hut, or one following a citizen assigned to it.
     */
    public static boolean builderHasPack(IBuilding hut) {
        // Any world that is not a ServerLevel answers false.
        if (!(hut.getColony().getWorld() instanceof ServerLevel level)) {
            return false;
        }
        // The near check applies only when the hut's chunk is loaded. The citizen check below
        // still runs otherwise.
        if (level.isLoaded(hut.getPosition()) && at(level, hut.getPosition()) != null) {
            return true;
        }
        for (com.minecolonies.api.colony.ICitizenData citizen : hut.getAllAssignedCitizen()) {
            // A citizen whose entity is absent becomes null, fails instanceof, and counts as
            // having no follower.
            if (citizen.getEntity().orElse(null) instanceof com.minecolonies.core.entity.citizen.EntityCitizen ec
                    && PackTravel.follower(ec) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ready, unassigned and unleashed pack animals in or just around the colony's built, loaded
     * stables.
     */
    public static List<AbstractHorse> waiting(ServerLevel level, IColony colony) {
        List<AbstractHorse> out = new ArrayList<>();
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (!(b instanceof BuildingStable s) || !s.isBuilt() || !level.isLoaded(s.getPosition())) {
                continue;
            }
            net.minecraft.util.Tuple<BlockPos, BlockPos> c = s.getCorners();
            // Lower corners are turned into vectors, and 1 is added to the second so its block is
            // fully inside. This assumes getB is the upper corner. The box then grows by 2 on
            // every side.
            AABB box = new AABB(Vec3.atLowerCornerOf(c.getA()), Vec3.atLowerCornerOf(c.getB()).add(1, 1, 1))
                    .inflate(2);
            out.addAll(level.getEntitiesOfClass(AbstractHorse.class, box,
                    h -> ready(h) && !assigned(h) && !h.isLeashed()));
        }
        return out;
    }
}
