/*
 * Leashes horses to posts through a lead knot entity, and finds or releases them again, by
 * querying entities around the post's one-block box. tie creates or reuses the knot at the post.
 * tiedTo takes the first knot on the post and scans a box grown by REACH for a horse whose leash
 * holder is that same knot. untie drops the leash and discards the knot once no horse within reach
 * is still held by it. rideable is a separate filter on a horse's own state.
 */
package com.albevo.horse;

import com.minecolonies.core.entity.other.cavalry.CavalryHorseEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Ties horses to hitching posts with a lead knot, finds the horse tied to a post, and unties it again.
 */
public final class HorseHitch {

    /** Search radius around a post or knot for horses leashed to it. */
    static final double REACH = 8.0;

    private HorseHitch() {
    }

    /** The knot on the block at {@code post}, if any. */
    @Nullable
    public static LeashFenceKnotEntity knot(final ServerLevel level, final BlockPos post) {
        // AABB(post) is the unit box of that block; if several knots overlap it, only the first
        // returned is used, so tiedTo matches only horses leashed to that one knot.
        final List<LeashFenceKnotEntity> knots = level.getEntitiesOfClass(LeashFenceKnotEntity.class, new AABB(post));
        return knots.isEmpty() ? null : knots.get(0);
    }

    /** The horse tied to the block at {@code post}, if any. */
    @Nullable
    public static AbstractHorse tiedTo(final ServerLevel level, final BlockPos post) {
        final LeashFenceKnotEntity knot = knot(level, post);
        if (knot == null) {
            return null;
        }
        // Horses are matched by leash identity, not by position, so a horse leashed to the knot
        // but standing more than REACH blocks outside the post's box is missed and null is
        // returned; with two horses on one knot, the first in query order wins.
        for (final AbstractHorse h : level.getEntitiesOfClass(AbstractHorse.class, new AABB(post).inflate(REACH))) {
            if (h.getLeashHolder() == knot) {
                return h;
            }
        }
        return null;
    }

    /** Whether {@code h} can be ridden: alive, adult, tamed, saddled, without passengers, and not a cavalry horse. */
    public static boolean rideable(@Nullable final AbstractHorse h) {
        // The null test comes first so the other calls never see null; babies, untamed, unsaddled
        // or already ridden horses and any CavalryHorseEntity all give false.
        return h != null && h.isAlive() && !(h instanceof CavalryHorseEntity) && !h.isBaby() && h.isTamed()
                && h.isSaddled() && h.getPassengers().isEmpty();
    }

    /** Leashes {@code horse} to the block at {@code post}. False if that block cannot hold a lead. */
    public static boolean tie(final ServerLevel level, final AbstractHorse horse, final BlockPos post) {
        if (!PackPosts.holdsLead(level.getBlockState(post))) {
            return false;
        }
        // An existing knot at the post is reused, so a second horse tied there shares it, which is
        // why untie checks for remaining horses before discarding.
        final LeashFenceKnotEntity knot = LeashFenceKnotEntity.getOrCreateKnot(level, post);
        knot.playPlacementSound();
        horse.setLeashedTo(knot, true);
        return true;
    }

    /** Unties {@code horse}, removing the knot it was tied to if no other horse is still leashed to it. */
    public static void untie(final ServerLevel level, final AbstractHorse horse) {
        // The holder must be read before dropLeash, which clears it.
        final Entity holder = horse.getLeashHolder();
        horse.dropLeash(true, false);
        if (holder instanceof final LeashFenceKnotEntity knot) {
            // This horse's leash is already dropped, so it no longer counts; the search radius
            // matches the one tiedTo uses.
            final boolean others = !level.getEntitiesOfClass(AbstractHorse.class, knot.getBoundingBox().inflate(REACH),
                    h -> h.getLeashHolder() == knot).isEmpty();
            if (!others) {
                knot.discard();
            }
        }
    }
}
