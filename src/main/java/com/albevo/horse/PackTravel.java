/*
 * Ties pack animals to the workers who use them, driven by two tick paths that share static maps
 * keyed by worker UUID. Every 20 ticks each pack horse frees itself from walls, walks back to its
 * stable if it has been astray long enough, and rebuilds the worker-to-animal link from its
 * persistent WITH_TAG. On a staggered 10-tick beat each builder or courier finds his animal and
 * unties it when work waits. He then has it follow him, balances his bag against its chest, or
 * ties it at a post when idle or at bedtime. The maps hold only UUIDs, so every use looks the
 * entity up again and copes with it being gone.
 */
package com.albevo.horse;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.albevo.ai.BuilderJunk;
import com.albevo.boat.BoatTravel;
import com.albevo.coop.CoopRegistry;
import com.albevo.lift.LiftShafts;
import com.albevo.lift.LiftTravel;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.ai.statemachine.states.CitizenAIState;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps pack animals with the workers they serve: following, moving items between bag and
 * chest, tying up at posts, and bringing strays back to their stable.
 */
public final class PackTravel {

    /** Persistent-data key holding the UUID of the worker the animal goes with. */
    public static final String WITH_TAG = "albevoPackWith";

    /** Ticks between a worker's checks. */
    static final int INTERVAL = 10;
    /** Squared distance within which a worker takes his animal off its post. */
    static final double TAKE_RANGE_SQ = 25.0D;
    /** Squared distance to the builder hut within which a worker takes his animal along. */
    static final double HUT_RANGE_SQ = 64.0D;
    /** Squared distance to the post at which the worker ties the animal before sleep. */
    static final double TIE_RANGE_SQ = 6.25D;
    /** Distance beyond which the animal walks after the worker. */
    static final double FOLLOW_FROM = 3.5D;
    /** Distance beyond which the animal is teleported to the worker instead of walking. */
    static final double BRING_UP_FROM = 16.0D;
    /** Idle ticks near the hut before the animal is tied up. */
    static final int IDLE_BEFORE_TYING = 60 * INTERVAL;
    /** Ticks a worker may spend walking to a post before bedtime tying gives up walking. */
    static final int TIE_TIMEOUT = 90 * INTERVAL;

    /** Worker UUID to the UUID of the animal following him; rebuilt from the persistent tag. */
    private static final Map<UUID, UUID> FOLLOWERS = new HashMap<>();

    /** Worker UUID to ticks spent idle near his hut. */
    private static final Map<UUID, Integer> IDLE = new HashMap<>();
    /** Worker UUID to ticks spent trying to tie his animal before sleep. */
    private static final Map<UUID, Integer> TYING = new HashMap<>();

    /** Persistent-data key holding the game time an animal was first seen away from its stable. */
    private static final String ASTRAY_TAG = "albevoAstray";
    /** Squared distance from home counted as "in the stable". */
    private static final double STABLE_RANGE_SQ = 24.0D * 24.0D;
    /** Ticks a free animal may stand away from its stable before being brought back. */
    private static final int ASTRAY_TICKS = 1200;

    /**
     * Holds only static state and event handlers, so no instance is ever made.
     */
    private PackTravel() {}

    /** The pack animal this worker currently runs behind, if it exists in this level, lives and is not tied. */
    @Nullable
    public static AbstractHorse follower(final EntityCitizen citizen) {
        // A missing entry means no link has been learnt yet; remember() fills it from the animal's
        // tag later.
        final UUID id = FOLLOWERS.get(citizen.getUUID());
        if (id == null || !(citizen.level() instanceof ServerLevel level)) {
            return null;
        }
        // getEntity by UUID finds only entities loaded in this level, so an animal in another
        // dimension or in unloaded chunks counts as no follower.
        final Entity entity = level.getEntity(id);
        return entity instanceof AbstractHorse horse && horse.isAlive()
                && !(horse.getLeashHolder() instanceof LeashFenceKnotEntity) ? horse : null;
    }

    /** The follower's chest, if the follower is close to the worker. */
    @Nullable
    public static IItemHandler nearbyChest(final EntityCitizen citizen) {
        // HUT_RANGE_SQ is reused here as the reach between worker and animal: 64 squared means 8
        // blocks.
        final AbstractHorse animal = follower(citizen);
        return animal != null
                && animal.distanceToSqr(citizen) <= HUT_RANGE_SQ
                ? PackCargo.chest(animal)
                : null;
    }

    /** The follower's chest regardless of distance. */
    @Nullable
    public static IItemHandler chestOf(final EntityCitizen citizen) {
        final AbstractHorse animal = follower(citizen);
        return animal != null ? PackCargo.chest(animal) : null;
    }

    /**
     * The maps are static, so they would otherwise carry UUIDs from one server into the next one
     * started in the same process; posts known to PackAnimals are forgotten for the same reason.
     */
    public static void onServerStopping(final ServerStoppingEvent event) {
        FOLLOWERS.clear();
        PackAnimals.forgetPosts();
        IDLE.clear();
        TYING.clear();
    }

    /** The worker's home hut: his builder hut, or a courier's warehouse, or none. */
    @Nullable
    static IBuilding hutOf(final ICitizenData data) {
        // The builder check comes first, so a worker in a builder hut is never treated as a
        // courier even if his job object says otherwise.
        if (data.getWorkBuilding() instanceof BuildingBuilder builder) {
            return builder;
        }
        if (data.getJob() instanceof JobDeliveryman deliveryman) {
            return deliveryman.findWareHouse();
        }
        return null;
    }

    /** Work waits for this worker: builder orders or coop assignments, courier tasks. */
    static boolean hasWork(final ICitizenData data, final IBuilding hut) {
        if (hut instanceof BuildingBuilder builder) {
            // The coop assignment is looked up by colony id and citizen id, so a builder helping
            // another hut counts as busy even with no order of his own.
            return builder.hasWorkOrder()
                    || CoopRegistry.assignmentOf(data.getColony().getID(), data.getId()).isPresent();
        }
        return data.getJob() instanceof JobDeliveryman deliveryman
                && !deliveryman.getTaskQueue().isEmpty();
    }

    /**
     * Handles two kinds of entity in one listener: horses take the stable and relearning path,
     * citizens take the work path; any other entity falls through the citizen check and returns.
     */
    public static void onEntityTick(final EntityTickEvent.Post event) {
        final Entity tracked = event.getEntity();
        if (tracked instanceof AbstractHorse horse) {
            // Horses are handled only every 20 ticks, and only pack animals on the server.
            if (horse.tickCount % 20 != 0 || !(horse.level() instanceof ServerLevel level)
                    || !PackAnimals.isPack(horse)) {
                return;
            }
            remember(level, horse);
            return;
        }
        if (!(tracked instanceof EntityCitizen citizen)
                || !(citizen.level() instanceof ServerLevel level)
                || (citizen.tickCount + citizen.getId()) % INTERVAL != 0 || !citizen.isAlive()) {
            return;
        }
        final ICitizenData data = citizen.getCitizenData();
        // Workers who are neither builders nor couriers have no hut and never get an animal.
        final IBuilding hut = data == null ? null : hutOf(data);
        if (hut == null) {
            return;
        }
        // Any runtime failure is logged and swallowed, so one broken animal or worker cannot break
        // the entity tick for everyone else.
        try {
            // May return the hut's own animal, which can be tied and carry no WITH_TAG; that is
            // the case the untie branch below deals with.
            final AbstractHorse animal = findAnimal(level, citizen, hut);
            if (animal == null) {
                return;
            }
            final boolean tied = animal.getLeashHolder() instanceof LeashFenceKnotEntity;
            final boolean sleepy = citizen.getCitizenAI().getState() == CitizenAIState.SLEEP;

            // Led by something other than a fence knot: hands off.
            if (animal.isLeashed() && !tied) {
                return;
            }
            // Tied to a post or bound to nobody: forget the follow and, if work waits and the
            // worker is close to the animal or his builder hut, take it along.
            if (tied || withOf(animal) == null) {
                FOLLOWERS.remove(citizen.getUUID());
                TYING.remove(citizen.getUUID());
                // Taking it along needs all three: the worker is awake, has work, and is within 5
                // blocks of the animal or within 8 blocks of the centre of his builder hut;
                // couriers only have the first range.
                if (!sleepy && hasWork(data, hut) && (citizen.distanceToSqr(animal)
                        <= TAKE_RANGE_SQ
                        || (hut instanceof BuildingBuilder builder
                        && citizen.distanceToSqr(Vec3.atCenterOf(builder.getPosition()))
                        <= HUT_RANGE_SQ))) {
                    untie(level, citizen, animal);
                }
                return;
            }
            // Reached only for an untied animal whose tag names some worker, so this compares the
            // tag with this worker.
            if (!citizen.getUUID().equals(withOf(animal))) {
                return; // bound to another worker
            }
            // Bedtime but not yet in bed: tie the animal up first.
            if (sleepy && !citizen.isSleeping()) {
                tieBeforeSleep(level, citizen, hut, animal);
                return;
            }
            // Order matters: follow first, so the distance checks in carry and idleCheck use where
            // the animal is being kept.
            follow(citizen, animal);
            carry(citizen, data, hut, animal);
            idleCheck(level, citizen, data, hut, animal);
        } catch (RuntimeException e) {
            AlbeVo.LOGGER.error("Pack animal of {} failed", citizen.getName().getString(), e);
        }
    }

    /**
     * Returns the bound worker's UUID, or null when the tag is absent; hasUUID guards against
     * reading a tag that isn't there.
     */
    @Nullable
    private static UUID withOf(final AbstractHorse animal) {
        return animal.getPersistentData().hasUUID(WITH_TAG)
                ? animal.getPersistentData().getUUID(WITH_TAG) : null;
    }

    /** The animal this worker should be matched to right now: his follower, a tagged one nearby, or the hut's own. */
    @Nullable
    private static AbstractHorse findAnimal(final ServerLevel level, final EntityCitizen citizen, final IBuilding hut) {
        // The known follower wins, so the 32-block search below runs only when no live, untied
        // follower is linked.
        final AbstractHorse followed = follower(citizen);
        if (followed != null) {
            return followed;
        }
        // A nearby untied pack animal tagged as his.
        for (AbstractHorse horse : level.getEntitiesOfClass(AbstractHorse.class,
                citizen.getBoundingBox().inflate(32.0D), PackAnimals::isPack)) {
            if (citizen.getUUID().equals(withOf(horse))
                    && !(horse.getLeashHolder() instanceof LeashFenceKnotEntity)) {
                // Caching the match means later checks skip the area search while this animal
                // stays valid.
                FOLLOWERS.put(citizen.getUUID(), horse.getUUID());
                return horse;
            }
        }
        // Otherwise the hut's own pack animal, if the hut is loaded.
        return level.isLoaded(hut.getPosition())
                ? PackAnimals.at(level, hut.getPosition()) : null;
    }

    /** Learn (and expire) the link around freshly ticked horses. */
    private static void remember(final ServerLevel level, final AbstractHorse horse) {
        // Free an assigned animal stuck in a wall.
        if (PackAnimals.assigned(horse) && horse.isAlive() && horse.isInWall()) {
            final Vec3 spot = standingSpot(level, horse, horse.blockPosition(), 4);
            if (spot != null) {
                horse.teleportTo(spot.x, spot.y, spot.z);
            }
        }
        // A free animal astray for ASTRAY_TICKS is brought back to its stable.
        comeHome(level, horse);
        // Runs after comeHome, so an animal teleported home still has its link relearnt.
        final UUID with = withOf(horse);
        // Leashed animals are skipped, so an animal tied at a post is never written back into the
        // map as a follower.
        if (with == null || !horse.isAlive() || horse.isLeashed()) {
            return;
        }
        final UUID known = FOLLOWERS.get(with);
        if (horse.getUUID().equals(known)) {
            // nothing to relearn
        } else {
            // Remember it. A 'with' could name several horses; once a live animal still bound
            // to the worker is known, later ones wait until it is gone or lost.
            final Entity knownEntity = known == null ? null : level.getEntity(known);
            final boolean alive = knownEntity != null && knownEntity.isAlive();
            // The new horse takes over the link when the known one is missing, dead, not a horse,
            // or no longer tagged for this worker. For example, if horse A is known and alive with
            // the same tag, horse B with that tag is ignored until A dies or loses its tag.
            if (!alive || !(knownEntity instanceof AbstractHorse knownHorse) || !with.equals(withOf(knownHorse))) {
                FOLLOWERS.put(with, horse.getUUID());
            }
        }
        // Drop the bond once the worker has no hut or the animal belongs to another hut.
            if (level.getEntity(with) instanceof EntityCitizen citizen && citizen.getCitizenData() != null) {
                final IBuilding hut = hutOf(citizen.getCitizenData());
                // An assigned animal stores its hut as a packed BlockPos long, so comparing it
                // with the worker's hut position long detects an animal that belongs to a
                // different hut.
                if (hut == null || (PackAnimals.assigned(horse) && horse.getPersistentData().getLong(PackAnimals.HUT_TAG) != hut.getPosition().asLong())) {
                    horse.getPersistentData().remove(WITH_TAG);
                    // The two-argument remove drops the entry only if it still points at this
                    // horse, so another animal's link for the same worker survives.
                    FOLLOWERS.remove(with, horse.getUUID());
                }
            }
    }

    /** Carry an unassigned animal that stands away from its stable back to it. */
    private static void comeHome(final ServerLevel level, final AbstractHorse horse) {
        // Assigned animals are never sent home here; only free ones that have a stored stable
        // position, are ready, and are not leashed, ridden or riding.
        final CompoundTag data = horse.getPersistentData();
        // Leashed, ridden or carrying animals are left alone.
        final boolean astray = horse.isAlive() && !PackAnimals.assigned(horse)
                && data.contains("albevoStable") && PackAnimals.ready(horse)
                && !horse.isLeashed() && !horse.isVehicle() && !horse.isPassenger();
        final BlockPos stable = astray ? BlockPos.of(data.getLong("albevoStable")) : null;
        // The timer resets when the animal isn't astray, is within 24 blocks of the stable, or the
        // stable's chunk is unloaded, so time spent out of those cases never counts.
        if (!astray
                || horse.distanceToSqr(Vec3.atCenterOf(stable)) <= STABLE_RANGE_SQ
                || !level.isLoaded(stable)) {
            data.remove(ASTRAY_TAG);
        } else if (!data.contains(ASTRAY_TAG)) {
            // The first sighting away from home stores the game time; later calls compare against
            // it.
            data.putLong(ASTRAY_TAG, level.getGameTime());
        } else if (level.getGameTime() - data.getLong(ASTRAY_TAG) >= ASTRAY_TICKS) {
            // The tag is cleared before the spot search, so if no spot is found within 6 blocks of
            // the stable the timer simply starts over.
            data.remove(ASTRAY_TAG);
            final Vec3 spot = standingSpot(level, horse, stable, 6);
            if (spot != null) {
                AlbeVo.LOGGER.info("Pack animal astray at {} brought back to the stable at {}",
                        horse.blockPosition().toShortString(), stable.toShortString());
                // Clearing fall distance keeps the teleport from turning accumulated fall into
                // damage.
                horse.fallDistance = 0.0F;
                horse.teleportTo(spot.x, spot.y, spot.z);
            }
        }
    }

/** Whether some pack animal of the hut at the given position is out following a worker. */
    public static boolean out(final ServerLevel level, final BlockPos hut) {
        // Scans every known follower, so the cost grows with the number of linked workers across
        // the server.
        for (UUID id : FOLLOWERS.values()) {
            if (level.getEntity(id) instanceof AbstractHorse horse && horse.isAlive() && PackAnimals.assigned(horse)
                    && horse.getPersistentData().getLong(PackAnimals.HUT_TAG) == hut.asLong()) {
                return true;
            }
        }
        return false;
    }

    /** Take the animal off its post and have it follow the worker. */
    static void untie(final ServerLevel level, final EntityCitizen citizen, final AbstractHorse animal) {
        // The tag is written before the map entry, so remember() and follower() agree on the bond
        // from the same tick.
        untie(level, citizen.getUUID(), animal);
        FOLLOWERS.put(citizen.getUUID(), animal.getUUID());
        // A fresh follow resets the idle count, so the animal isn't tied up again at once.
        IDLE.remove(citizen.getUUID());
    }

    /** Untie the animal and bond it to the worker with the given UUID. */
    public static void untie(final ServerLevel level, final UUID citizen, final AbstractHorse animal) {
        // The public variant only unties and tags; the follower map is filled later by remember()
        // from the tag.
        HorseHitch.untie(level, animal);
        animal.getPersistentData().putUUID(WITH_TAG, citizen);
    }

    /** Tie the worker's animal to the post and clear his follow state. */
    static boolean tie(final ServerLevel level, final EntityCitizen citizen, final AbstractHorse animal, final BlockPos post) {
        // On a failed tie the worker keeps his follow, idle and tying state, so the next check
        // tries again.
        if (!tie(level, animal, post)) {
            return false;
        }
        FOLLOWERS.remove(citizen.getUUID());
        IDLE.remove(citizen.getUUID());
        TYING.remove(citizen.getUUID());
        return true;
    }

    /**
     * Stops the animal's path before tying so it isn't still walking when the hitch is made; the
     * tag is removed only after a tie succeeds.
     */
    public static boolean tie(final ServerLevel level, final AbstractHorse animal, final BlockPos post) {
        animal.getNavigation().stop();
        if (!HorseHitch.tie(level, animal, post)) {
            return false;
        }
        // A tied animal goes with no worker.
        animal.getPersistentData().remove(WITH_TAG);
        return true;
    }

    /**
     * Chooses one of four outcomes each check: wait while the worker travels, teleport when far,
     * walk when between 3.5 and 16 blocks, or stop when close.
     */
    private static void follow(final EntityCitizen citizen, final AbstractHorse animal) {
        // While the worker rides a lift, or a boat or horse on a trip, the animal waits.
        if (LiftTravel.riding(citizen.getUUID())
                || (citizen.isPassenger() && (BoatTravel.busy(citizen.getUUID())
                        || com.albevo.horse.HorseTravel.busy(citizen.getUUID())))) {
            animal.getNavigation().stop();
            return;
        }
        final double dist = Math.sqrt(animal.distanceToSqr(citizen));
        // Too far or in another level: bring the animal over to the worker.
        if (dist > BRING_UP_FROM || animal.level() != citizen.level()) {
            bringUp((ServerLevel) citizen.level(), animal, citizen);
        } else if (dist > FOLLOW_FROM) {
            animal.getNavigation().moveTo(citizen, followSpeed(citizen, animal));
        } else {
            animal.getNavigation().stop();
        }
    }

    /** Navigation speed factor for the animal to keep up with its worker. */
    private static double followSpeed(final EntityCitizen citizen, final AbstractHorse animal) {
        final double own = animal.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (own <= 0.0D) {
            // An animal with zero or negative speed gets a fixed factor of 2 rather than dividing
            // by its speed.
            return 2.0D; // no movement speed of its own
        }
        return followFactor(citizen.getAttributeValue(Attributes.MOVEMENT_SPEED),
                own, Math.sqrt(animal.distanceToSqr(citizen)));
    }

    /**
     * The animal pacing factor: 1.5x the worker's speed beyond 8 blocks, 1.2x closer,
     * relative to the animal's own speed and kept between 1 and 4.
     */
    public static double followFactor(final double citizenSpeed, final double animalSpeed,
                                      final double distance) {
        // Example: a worker at speed 0.5 and an animal at 0.25, 10 blocks apart, gives pace 0.75
        // and factor 3.0; at 5 blocks, pace 0.6 gives 2.4. A result below 1 becomes 1, and one
        // above 4 becomes 4.
        final double pace = citizenSpeed * (distance > 8.0D ? 1.5D : 1.2D);
        return Math.max(1.0D, Math.min(4.0D, pace / animalSpeed));
    }

    /**
     * Balance the worker's bag against the nearby animal's chest: with fewer than four free
     * slots, shed items into the chest (a builder filtered by his current build); with eight or
     * more, refill from the chest (a builder only what his build needs and isn't the chest's own).
     */
    private static void carry(final EntityCitizen citizen, final ICitizenData data, final IBuilding hut, final AbstractHorse animal) {
        // The chest is used only when the animal is within 8 blocks of the worker.
        final IItemHandler chest = animal.distanceToSqr(citizen) <= HUT_RANGE_SQ ? PackCargo.chest(animal) : null;
        if (chest == null) {
            return;
        }
        final IItemHandler bag = citizen.getInventoryCitizen();
        final int free = PackCargo.freeSlots(bag);
        // Shedding below 4 free slots and refilling from 8 up leaves 4 to 7 free slots untouched,
        // so items don't shuttle back and forth each check. For example, 3 free sheds, 5 does
        // nothing, 9 refills.
        if (free < PackCargo.SHED_BELOW) {
            final Predicate<ItemStack> shelf = hut instanceof BuildingBuilder builder
                    ? BuilderJunk.keeps(BuilderJunk.currentItems(builder)) : null;
            // For a courier the predicate passed to shed is always false, because no build filter
            // exists for him.
            PackCargo.shed(bag, chest, stack -> shelf != null && shelf.test(stack));
        } else if (free >= PackCargo.REFILL_FROM) {
            if (hut instanceof BuildingBuilder builder) {
                final Predicate<ItemStack> shelf = BuilderJunk.keeps(BuilderJunk.currentItems(builder));
                // A builder refills only items his current build needs, and never the chest's own
                // stacks as PackCargo.own marks them.
                PackCargo.refill(chest, bag, stack -> shelf.test(stack) && !PackCargo.own(stack));
            } else {
                PackCargo.refill(chest, bag, stack -> true);
            }
        }
    }

    /**
     * After a long idle spell near the hut with no work, unload a builder's animal chest into
     * the hut and tie the animal to a free post, teleporting it there if far.
     */
    private static void idleCheck(final ServerLevel level, final EntityCitizen citizen, final ICitizenData data,
                                  final IBuilding hut, final AbstractHorse animal) {
        // Idle means no work and standing within 10 blocks of the hut centre, 100 being that
        // distance squared.
        final boolean idle = !hasWork(data, hut)
                && citizen.distanceToSqr(Vec3.atCenterOf(hut.getPosition()))
                <= 100.0D;
        if (!idle) {
            IDLE.remove(citizen.getUUID());
            return;
        }
        // Each check adds INTERVAL, so the count tracks ticks; tying starts at 600, which is the
        // 60th idle check in a row.
        final int idleFor = IDLE.merge(citizen.getUUID(), INTERVAL, Integer::sum);
        if (idleFor < IDLE_BEFORE_TYING) {
            return;
        }
        // Only a builder's chest is emptied into the hut, and only when the hut exposes an item
        // handler.
        final IItemHandler chest = hut instanceof BuildingBuilder ? PackCargo.chest(animal) : null;
        if (chest != null && hut.getItemHandlerCap() != null) {
            PackCargo.unload(chest, hut.getItemHandlerCap(), stack -> true);
        }
        final BlockPos post = PackAnimals.freePost(level, hut);
        // With no free post the count stays at or above the threshold, so unloading and the post
        // search repeat on every later idle check.
        if (post == null) {
            return;
        }
        // The animal is teleported beside the post only when more than 6 blocks away; nearer, the
        // tie happens where it stands.
        if (animal.distanceToSqr(Vec3.atCenterOf(post)) > 36.0D) {
            final Vec3 spot = beside(level, post, animal);
            animal.teleportTo(spot.x, spot.y, spot.z);
        }
        tie(level, citizen, animal, post);
    }

    /** A standable spot beside the post, or a fixed one next to it. */
    private static Vec3 beside(final ServerLevel level, final BlockPos post, final AbstractHorse animal) {
        final Vec3 spot = standingSpot(level, animal, post, 2);
        // The fallback is the post's column centre, shifted 1.5 blocks toward negative Z, at the
        // post's own height, and is used without any clearance check.
        return spot != null ? spot : new Vec3(post.getX() + 0.5D, post.getY(), post.getZ() - 1.5D);
    }

    /** Teleport the animal to a standing spot near the worker, or to the worker's feet as a last resort. */
    private static void bringUp(final ServerLevel level, final AbstractHorse animal, final EntityCitizen citizen) {
        // The 3-block search runs first because it scans far fewer blocks (7 by 5 by 7) and gives
        // a spot close to the worker; 7 blocks (15 by 5 by 15) is the second try.
        Vec3 spot = standingSpot(level, animal, citizen.blockPosition(), 3);
        if (spot == null) {
            spot = standingSpot(level, animal, citizen.blockPosition(), 7);
        }
        // Last resort: the worker's own feet, if he stands on ground, out of water and
        // outside any lift shaft.
        if (spot == null && citizen.onGround() && !citizen.isInWater()
                && !com.albevo.lift.LiftShafts.inside(level.dimension(),
                citizen.getBlockX(), citizen.getBlockY(), citizen.getBlockZ())) {
            spot = citizen.position();
        }
        if (spot == null) {
            return;
        }
        // Stopping navigation before the teleport keeps an old path from pulling the animal away
        // again.
        animal.getNavigation().stop();
        animal.fallDistance = 0.0F;
        animal.teleportTo(spot.x, spot.y, spot.z);
        if (Config.DEBUG_LOGGING.get()) {
            AlbeVo.LOGGER.info("Pack animal of {} brought up to {}", citizen.getName().getString(),
                    BlockPos.containing(spot).toShortString());
        }
    }

    /**
     * The standable spot closest to a block within the given range: loaded, outside any lift
     * shaft, free of fluid, on a sturdy floor and clear for the animal's hitbox.
     */
    @Nullable
    public static Vec3 standingSpot(final ServerLevel level, final AbstractHorse animal, final BlockPos near, final int range) {
        Vec3 pick = null;
        double pickDist = Double.MAX_VALUE;
        // Scans a box of range blocks to each side and 2 blocks up and down around the target.
        for (BlockPos at : BlockPos.betweenClosed(near.offset(-range, -2, -range), near.offset(range, 2, range))) {
            // Skipping any block no nearer than the current pick means ties keep the first spot
            // found, and later ones don't need the costlier checks.
            final double dist = at.distSqr(near);
            if (dist >= pickDist || !level.isLoaded(at)
                    || LiftShafts.inside(level.dimension(), at.getX(), at.getY(), at.getZ())
                    || !level.getFluidState(at).isEmpty()
                    || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
                continue;
            }
            final Vec3 spot = Vec3.atBottomCenterOf(at);
            if (level.noBlockCollision(animal,
                    animal.getDimensions(animal.getPose()).makeBoundingBox(spot).deflate(0.01D))) {
                pick = spot;
                pickDist = dist;
            }
        }
        return pick;
    }

    /**
     * Fires for every entity; only assigned pack horses on the server are made immune, and only to
     * wall, fall and cramming damage, with all other damage left as it is.
     */
    public static void onInvulnerabilityCheck(final EntityInvulnerabilityCheckEvent event) {
        // Assigned pack animals take no wall, fall or cramming damage.
        if (event.getEntity() instanceof AbstractHorse horse && horse.level() instanceof ServerLevel && PackAnimals.isPack(horse)
                && PackAnimals.assigned(horse) && (event.getSource().is(DamageTypes.IN_WALL) || event.getSource().is(DamageTypes.FALL) || event.getSource().is(DamageTypes.CRAMMING))) {
            event.setInvulnerable(true);
        }
    }

    /** Log where and how an assigned pack animal died. */
    public static void onDeath(final LivingDeathEvent event) {
        // Free pack animals and client-side deaths are not logged.
        if (event.getEntity() instanceof AbstractHorse horse && !horse.level().isClientSide && PackAnimals.isPack(horse) && PackAnimals.assigned(horse)) {
            // The hut is read from the same packed long that remember() and out() compare against.
            AlbeVo.LOGGER.info("Pack animal of the hut at {} died at {}: {}", BlockPos.of(horse.getPersistentData().getLong(PackAnimals.HUT_TAG)).toShortString(),
                    horse.blockPosition().toShortString(), event.getSource().getLocalizedDeathMessage(horse).getString());
        }
    }

    /**
     * At bedtime, walk the worker with his animal to a free post and tie it there, then release
     * him. With no free post, or after TIE_TIMEOUT ticks, stop walking: tie the animal at the
     * post if there is one (teleporting it there if far) and release the worker.
     */
    private static void tieBeforeSleep(final ServerLevel level, final EntityCitizen citizen,
                                       final IBuilding hut, final AbstractHorse animal) {
        // A free post is looked up again on every check, so one taken by another animal meanwhile
        // is not used.
        final BlockPos post = PackAnimals.freePost(level, hut);
        final int spent = TYING.merge(citizen.getUUID(), INTERVAL, Integer::sum);
        // With TIE_TIMEOUT of 900 and 10 added per check, the timeout triggers on the 91st bedtime
        // check; with no post it triggers at once.
        if (post == null || spent > TIE_TIMEOUT) {
            TYING.remove(citizen.getUUID());
            // On timeout the animal is teleported beside the post only if more than 16 blocks
            // away, 256 being that distance squared.
            if (post != null && animal.distanceToSqr(Vec3.atCenterOf(post)) > 256.0D) {
                final Vec3 spot = beside(level, post, animal);
                animal.teleportTo(spot.x, spot.y, spot.z);
            }
            if (post != null) {
                tie(level, citizen, animal, post);
            }
            // The worker is released even when no post exists, so bedtime is never blocked by a
            // missing post.
            release(citizen);
            return;
        }
        // Renewed every 10-tick check, the 40-tick delay never lapses while he walks; release()
        // sets it back to zero.
        citizen.getCitizenAI().setCurrentDelay(40); // hold the citizen AI while he walks to the post
        follow(citizen, animal);                    // keep the animal with him
        // The worker must reach within 2.5 blocks of the post's bottom centre, 6.25 being that
        // distance squared.
        if (citizen.distanceToSqr(Vec3.atBottomCenterOf(post)) <= TIE_RANGE_SQ) {
            // An animal more than 4 blocks behind is placed on the worker so the tie doesn't
            // happen across a gap.
            if (animal.distanceToSqr(citizen) > 16.0D) {
                animal.teleportTo(citizen.getX(), citizen.getY(), citizen.getZ());
            }
            tie(level, citizen, animal, post);
            release(citizen);
            return;
        }
        // Unpause the worker's navigation and send him to the post once he has stopped.
        if (citizen.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            nav.setPauseTicks(0);
            // A new path is set only when the current one is done, so an ongoing walk to the post
            // isn't restarted every check.
            if (nav.isDone()) {
                nav.moveTo(post.getX() + 0.5D, post.getY(), post.getZ() + 0.5D, 1.0D);
            }
        }
    }

    /**
     * Zeroing the delay set while tying lets the citizen AI resume, here so the worker can go to
     * bed.
     */
    private static void release(final EntityCitizen citizen) {
        citizen.getCitizenAI().setCurrentDelay(0);
    }
}
