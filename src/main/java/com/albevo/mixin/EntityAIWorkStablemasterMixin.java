/*
 * Extends the colony stablemaster's AI with two extra work states, readying animals and delivering
 * pack animals, and changes its breeding, cavalry conversion and round-up. Hooks at the end of
 * decideWhatToDo now and then send an idle worker into DELIVER_PACK_ANIMAL or READY_RIDING_HORSE.
 * They store the chosen animal, hut and post in the cc$ fields, which the state handlers read on
 * each run until they return DECIDE. The breeding hooks compare riding horses with a level quota
 * and free pack animals with the huts still waiting; both counts are gathered through cc$herd. The
 * round-up hooks share cc$givenUp, a map of animals to skip until a game time: it is filled when
 * the worker stalls and pruned whenever candidates are listed.
 */
package com.albevo.mixin;

import com.albevo.horse.HorseHitch;
import com.albevo.horse.PackAnimals;
import com.albevo.horse.PackCargo;
import com.albevo.stable.IBreedingCandidates;
import com.albevo.stable.RidingHorses;
import com.albevo.stable.StableAIState;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.AnimalHerdingModule;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingStable;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;
import com.minecolonies.core.colony.jobs.JobStablemaster;
import com.minecolonies.core.entity.ai.workers.production.herders.AbstractEntityAIHerder;
import com.minecolonies.core.entity.ai.workers.production.herders.EntityAIWorkStablemaster;
import com.minecolonies.core.entity.other.cavalry.CavalryHorseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The stablemaster. Breeds horses, donkeys and mules as the colony needs them, readies
 * riding horses and pack animals — saddle for horses, a chest for pack animals — and
 * delivers pack animals to the huts that need one.
 */

@Mixin(value = EntityAIWorkStablemaster.class, remap = false)
public abstract class EntityAIWorkStablemasterMixin extends AbstractEntityAIHerder<JobStablemaster, BuildingStable>
        implements IBreedingCandidates {

    /**
     * Chance an idle stablemaster takes on extra work rather than decide on its own.
     */
    @Unique
    private static final double CC_READY_CHANCE = 0.3;
    /**
     * Steps spent trying before giving up on one horse.
     */
    @Unique
    private static final int CC_GIVE_UP = 60;
    /**
     * Steps spent trying to deliver one pack animal before giving up on it.
     */
    @Unique
    private static final int CC_DELIVERY_GIVE_UP = 240;
    /**
     * Animal chosen by cc$extraWork and worked on by cc$readyAnimal or cc$deliverPack; every path
     * that returns DECIDE sets it back to null, so the next decision starts clean.
     */
    @Nullable
    @Unique
    private AbstractHorse cc$horse;
    /**
     * Counts calls to the current handler; each handler post-increments it and compares it with
     * its give-up limit, and it is reset to 0 when a task is chosen and after gear is fetched.
     */
    @Unique
    private int cc$steps;

    /**
     * Position of the hut the pack animal is meant for; it is written into the animal's persistent
     * data once the animal is tied at cc$post.
     */
    @Nullable
    @Unique
    private BlockPos cc$hut;
    /**
     * Where the pack animal is led to be tied up.
     */
    @Nullable
    @Unique
    private BlockPos cc$post;

    /**
     * Needed only so the class can extend AbstractEntityAIHerder; Mixin does not merge this
     * constructor into the target.
     */
    protected EntityAIWorkStablemasterMixin(JobStablemaster job) {
        super(job);
    }

    /**
     * Runs after the target's constructor, so the two states that cc$extraWork returns have
     * handlers registered in the same state machine.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void cc$registerStates(JobStablemaster job, CallbackInfo ci) {
        registerTarget(new AITarget(StableAIState.READY_RIDING_HORSE, this::cc$readyAnimal, 10));
        registerTarget(new AITarget(StableAIState.DELIVER_PACK_ANIMAL, this::cc$deliverPack, 10));
    }

    /**
     * Living horses around the stable that its herding module accepts and that match the filter.
     *
     * @param which which kind of horse to look for
     * @return the matching horses
     */
    @Unique
    private List<AbstractHorse> cc$herd(java.util.function.Predicate<AbstractHorse> which) {
        // Without a herding module there is no compatibility check to apply, so no animal is
        // returned.
        final AnimalHerdingModule module = building.getModule(AnimalHerdingModule.class);
        if (module == null) {
            return List.of();
        }
        final List<AbstractHorse> out = new ArrayList<>();

        // searchForAnimals applies the module's compatibility check; the type test, the alive
        // check and the caller's filter then narrow the result to living horses of the wanted
        // kind.
        for (final Animal a : searchForAnimals(module::isCompatible)) {
            if (a instanceof AbstractHorse h && a.isAlive() && which.test(h)) {
                out.add(h);
            }
        }
        return out;
    }

    @Unique
    private List<AbstractHorse> cc$ridingHorses() {
        // CavalryHorseEntity is excluded explicitly, so converted mounts never count toward the
        // riding-horse quota.
        return cc$herd(h -> h instanceof Horse && !(h instanceof CavalryHorseEntity));
    }

    /**
     * Shadowed from the target; cc$horsesShort compares its result with twice the building level.
     */
    @org.spongepowered.asm.mixin.Shadow
    protected abstract int countCurrentMounts();

    /**
     * Pack animals on hand against the huts that still need one.
     *
     * @return [unassigned pack animals in the herd, huts without a pack animal]
     */
    @Unique
    private int[] cc$packNeed() {
        // On a level that is not a ServerLevel both counts are 0, so pack[0] < pack[1] is false
        // and pack needs never cause breeding.
        if (!(world instanceof net.minecraft.server.level.ServerLevel level)) {
            return new int[]{0, 0};
        }

        // The first entry counts free pack animals in this stable's herd, the second counts the
        // colony's huts that PackAnimals reports as unserved; for example, 1 free animal against 3
        // huts makes packs short.
        return new int[]{cc$herd(h -> PackAnimals.isPack(h) && !PackAnimals.assigned(h)).size(),
                PackAnimals.unserved(level, building.getColony()).size()};
    }

    @Unique
    private boolean cc$horsesShort() {
        // Short when mounts fall below twice the level or riding horses fall below
        // RidingHorses.quota(level); at level 3, five mounts is short because 5 < 6.
        final int level = building.getBuildingLevel();
        return countCurrentMounts() < Math.max(0, level * 2)
                || cc$ridingHorses().size() < RidingHorses.quota(level);
    }

    /**
     * Breeding is also wanted while riding horses are short, or while fewer pack animals are
     * free than huts are waiting for one.
     */
    @Inject(method = "canBreedChildren", at = @At("RETURN"), cancellable = true)
    private void cc$breedMore(CallbackInfoReturnable<Boolean> cir) {
        // The building's breeding setting goes to RidingHorses.breed and also gates the pack term.
        final boolean breedingOn = building.getSetting(AbstractBuilding.BREEDING).getValue();
        final int[] pack = cc$packNeed();
        // The original result and the riding-horse count are combined inside RidingHorses.breed,
        // then OR-ed with the pack shortage; with breeding off, the pack term is always false.
        cir.setReturnValue(RidingHorses.breed(cir.getReturnValueZ(), breedingOn,
                cc$ridingHorses().size(), building.getBuildingLevel())
                || breedingOn && pack[0] < pack[1]);
    }

    /**
     * Builds the filter of animals allowed to breed on this pass: BreedingChoice.choose picks a
     * case from whether horses are short, whether packs are short and how many breedable donkeys
     * there are.
     */
    @Override
    public java.util.function.Predicate<Animal> cc$breedingCandidates() {
        final int[] pack = cc$packNeed();
        // Only donkeys that isBreedAble accepts are counted, and the MULE branch takes its donkey
        // from this same list.
        final List<AbstractHorse> donkeys = cc$herd(h -> h instanceof Donkey && isBreedAble(h));
        return switch (com.albevo.stable.BreedingChoice.choose(
                cc$horsesShort(), pack[0] < pack[1], donkeys.size())) {
            case ANY -> a -> true;
            case HORSES -> a -> a instanceof Horse;
            case DONKEYS -> a -> a instanceof Donkey;
            case NONE -> a -> false;
            case MULE -> {
                // Both parents in one pass: the donkey paired with the nearest free horse.
                final AbstractHorse donkey = donkeys.get(0);
                // Searches linearly for the breedable, non-cavalry horse with the smallest squared
                // distance to the donkey; if there is none, mate stays null and only the donkey
                // passes the filter.
                AbstractHorse mate = null;
                for (final AbstractHorse h : cc$herd(
                        x -> x instanceof Horse && !(x instanceof CavalryHorseEntity) && isBreedAble(x))) {
                    if (mate == null || h.distanceToSqr(donkey) < mate.distanceToSqr(donkey)) {
                        mate = h;
                    }
                }
                // Copied into a final local because the lambda cannot capture the reassigned mate.
                final AbstractHorse horse = mate;
                yield a -> a == donkey || a == horse;
            }
        };
    }

    /**
     * Only horses become cavalry mounts.
     */
    @ModifyArg(method = "convertMount", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/core/entity/ai/workers/production/herders/EntityAIWorkStablemaster;searchForAnimals(Ljava/util/function/Predicate;)Ljava/util/List;"))
    private java.util.function.Predicate<Animal> cc$onlyHorsesForCavalry(
            java.util.function.Predicate<Animal> original) {
        // Adds a Horse type check to whatever filter convertMount gives searchForAnimals, so
        // donkeys and mules are never converted.
        return original.and(a -> a instanceof Horse);
    }

    /**
     * Animals tied to a fence, ridden, assigned as pack animals or recently given up on are
     * not rounded up into the stable.
     */
    @Inject(method = "findNearbyUnstabledHorses", at = @At("RETURN"), cancellable = true)
    private void cc$leaveTiedAlone(CallbackInfoReturnable<List<AbstractHorse>> cir) {
        // Copied so that removeIf can edit it whatever kind of list the original returned.
        final List<AbstractHorse> found = new ArrayList<>(cir.getReturnValue());
        // Forget the animals whose rest has run out.
        cc$givenUp.values().removeIf(until -> until < world.getGameTime());
        // Drops an animal that is still resting, tied to a fence knot, carrying a passenger or
        // already assigned to a hut.
        found.removeIf(h -> cc$givenUp.containsKey(h.getUUID())
                || h.getLeashHolder() instanceof LeashFenceKnotEntity
                || h.isVehicle()
                || PackAnimals.assigned(h));
        cir.setReturnValue(found);
    }

    /**
     * Shadowed so that a given-up animal is released through the target's own method.
     */
    @org.spongepowered.asm.mixin.Shadow
    public abstract void detachHorse(AbstractHorse horse);

    /**
     * The animals a round-up has given up on, and until which game time.
     */
    @Unique
    private final java.util.Map<UUID, Long> cc$givenUp = new java.util.HashMap<>();

    /**
     * Horses the round-up still means to bring in; cc$giveUpRoundUp assigns it a new list without
     * the given-up animal instead of editing it in place.
     */
    @org.spongepowered.asm.mixin.Shadow
    protected List<AbstractHorse> wanderingHorses;

    /**
     * The animal the round-up is chasing now; null restarts the stall count.
     */
    @org.spongepowered.asm.mixin.Shadow
    protected AbstractHorse horseToRetrieve;

    /**
     * How long the stablemaster stands trying to reach one animal before it understands that
     * there is no way to reach it.
     */
    @Unique
    private static final int CC_GATHER_STALL = 600;
    /**
     * How long it then leaves that animal alone.
     */
    @Unique
    private static final int CC_GATHER_REST = 12000;
    /**
     * The block the worker stood on when the stall count began; it is set to null after a give-up
     * so that the next call starts counting again.
     */
    @Nullable
    @Unique
    private BlockPos cc$gatherAt;
    /**
     * Game time at which the worker was first seen standing on cc$gatherAt.
     */
    @Unique
    private long cc$gatherSince;

    /**
     * A stablemaster standing on the same spot while chasing an animal it cannot reach writes
     * the animal off for a while and goes back to deciding.
     */
    @Inject(method = "gatherMounts", at = @At("HEAD"), cancellable = true)
    private void cc$giveUpRoundUp(CallbackInfoReturnable<IAIState> cir) {
        final long now = world.getGameTime();

        // A new spot, no target, or a stamp too old to trust starts the count again.
        if (horseToRetrieve == null
                || !worker.blockPosition().equals(cc$gatherAt)
                || now - cc$gatherSince > 2400L) {
            cc$gatherAt = worker.blockPosition();
            cc$gatherSince = now;
            return;
        }
        // For example, stamped at 1000 and still on that block at 1600, the worker gives up; at
        // 1599 the original keeps running, and a first call only at 3500 just restamps.
        if (now - cc$gatherSince < CC_GATHER_STALL) {
            return;
        }

        // From here the chase is abandoned: the animal rests for CC_GATHER_REST ticks, is
        // detached, is removed from the wandering list and is no longer the target.
        cc$gatherAt = null;
        cc$givenUp.put(horseToRetrieve.getUUID(), now + CC_GATHER_REST);
        detachHorse(horseToRetrieve);
        final List<AbstractHorse> rest = new ArrayList<>(wanderingHorses);
        rest.remove(horseToRetrieve);
        wanderingHorses = rest;
        horseToRetrieve = null;
        if (com.albevo.Config.DEBUG_LOGGING.get()) {
            com.albevo.AlbeVo.LOGGER.info(
                    "Stablemaster {}: gave up a round-up at {} (no way)",
                    worker.getCitizenData().getName(), worker.blockPosition().toShortString());
        }
        // Setting the return value cancels gatherMounts for this call, so the worker goes straight
        // back to deciding.
        cir.setReturnValue(AIWorkerState.DECIDE);
    }

    /**
     * Now and then an idle stablemaster delivers a waiting pack animal to a hut that needs one,
     * or else readies a horse or pack animal.
     */
    @Inject(method = "decideWhatToDo", at = @At("RETURN"), cancellable = true)
    private void cc$extraWork(CallbackInfoReturnable<IAIState> cir) {
        final IAIState next = cir.getReturnValue();

        // Acts only when the original decision is to start working or decide again, on a 30% roll
        // and on a server level; any other state is left as it is.
        if ((next != AIWorkerState.START_WORKING && next != AIWorkerState.DECIDE)
                || worker.getRandom().nextDouble() >= CC_READY_CHANCE
                || !(world instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }

        // Delivering pack animals comes before readying.
        final List<AbstractHorse> waiting = PackAnimals.waiting(level, building.getColony());

        // Each unserved hut without a free post gets a request for one and is skipped; the first
        // hut with a post takes the first waiting animal. If no hut has a post, the worker moves
        // on to readying.
        if (!waiting.isEmpty()) {
            for (final com.minecolonies.api.colony.buildings.IBuilding hut
                    : PackAnimals.unserved(level, building.getColony())) {
                final BlockPos post = PackAnimals.freePost(level, hut);
                if (post == null) {
                    cc$askForPost(hut);
                    continue;
                }
                // All task fields are set before the state switches, because cc$deliverPack ends
                // the task at once if any of them is null.
                cc$horse = waiting.get(0);
                cc$hut = hut.getPosition();
                cc$post = post;
                cc$steps = 0;
                cir.setReturnValue(StableAIState.DELIVER_PACK_ANIMAL);
                return;
            }
        }

        // Ready the first adult, unridden, unleashed animal that isn't ready yet.
        for (final AbstractHorse h : cc$herd(x -> !(x instanceof CavalryHorseEntity)
                && (x instanceof Horse || PackAnimals.isPack(x)))) {
            // Skips babies, animals with passengers, leashed animals and animals already ready; if
            // none remain, the original decision stands.
            if (h.isBaby() || !h.getPassengers().isEmpty() || h.isLeashed() || cc$isReady(h)) {
                continue;
            }
            cc$horse = h;
            cc$steps = 0;
            cir.setReturnValue(StableAIState.READY_RIDING_HORSE);
            return;
        }
    }

    /**
     * Ready now: horses when tamed and saddled, pack animals as PackAnimals judges them.
     */
    @Unique
    private static boolean cc$isReady(AbstractHorse h) {
        // A pack animal counts only by PackAnimals.ready; any other animal must be both tamed and
        // saddled, so a tamed horse without a saddle can be picked again.
        return PackAnimals.isPack(h) ? PackAnimals.ready(h) : h.isTamed() && h.isSaddled();
    }

    /**
     * Asks for a hitching post at a hut that has no free one.
     */
    @Unique
    private void cc$askForPost(com.minecolonies.api.colony.buildings.IBuilding hut) {
        // Builds the message from the hut type's translated name and the hut's short position
        // string; the same key, without arguments, is the interaction's second text.
        final net.minecraft.network.chat.Component name =
                net.minecraft.network.chat.Component.translatable(hut.getBuildingType().getTranslationKey());
        final net.minecraft.network.chat.Component inquiry =
                net.minecraft.network.chat.Component.translatable("albevo.stable.need_post",
                        name, hut.getPosition().toShortString());
        worker.getCitizenData().triggerInteraction(new StandardInteraction(inquiry,
                net.minecraft.network.chat.Component.translatable("albevo.stable.need_post"),
                com.minecolonies.api.colony.interactionhandling.ChatPriority.IMPORTANT));
    }

    /**
     * Tames and equips one animal: fetches the gear from the stable if needed, walks to the
     * animal, tames it and fits a saddle or a chest.
     */
    @Unique
    private IAIState cc$readyAnimal() {
        final AbstractHorse h = cc$horse;
        // Gives up on a dead, cavalry or baby animal, or once cc$steps passes CC_GIVE_UP; the
        // check uses the value before the increment, so 61 calls pass and the 62nd ends the task.
        if (h == null || !h.isAlive() || h instanceof CavalryHorseEntity || h.isBaby()
                || cc$steps++ > CC_GIVE_UP) {
            cc$horse = null;
            return AIWorkerState.DECIDE;
        }
        final boolean pack = PackAnimals.isPack(h);
        // A chest for pack animals, a saddle for horses.
        final net.minecraft.world.item.Item gear = pack
                ? net.minecraft.world.item.Items.CHEST : net.minecraft.world.item.Items.SADDLE;
        // For pack animals, geared means an AbstractChestedHorse with a chest; any other pack
        // animal counts as not geared.
        final boolean geared = pack ? h instanceof net.minecraft.world.entity.animal.horse.AbstractChestedHorse c
                && c.hasChest() : h.isSaddled();

        // Fetch the gear from the stable if it has some, otherwise request it.
        final boolean hasGear = cc$slot(worker.getInventoryCitizen(), gear) >= 0;
        // Gear is only fetched for an animal that is already tamed; an untamed animal is first
        // walked to and tamed, even with no gear in hand.
        if (h.isTamed() && !geared && !hasGear) {
            final net.neoforged.neoforge.items.IItemHandler stable =
                    building.getItemHandlerCap();
            // With no stable handler, or no gear in it, one item is requested and the task is
            // dropped; the animal stays unready and can be chosen again later.
            if (stable == null || cc$slot(stable, gear) < 0) {
                checkIfRequestForItemExistOrCreateAsync(new ItemStack(gear));
                cc$horse = null;
                return AIWorkerState.DECIDE;
            }
            // Stays in this state while walking to the stable, and each such run counts toward
            // CC_GIVE_UP.
            if (!walkToBuilding()) {
                return StableAIState.READY_RIDING_HORSE;
            }
            // Moves one item from the first matching stable slot into the worker's inventory;
            // cc$steps is then reset so that the walk to the animal gets the full allowance.
            final ItemStack left = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(
                    worker.getInventoryCitizen(),
                    stable.extractItem(cc$slot(stable, gear), 1, false), false);
            if (!left.isEmpty()) {
                // No room in the worker's inventory: the item goes back to the stable.
                net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(stable, left, false);
                cc$horse = null;
                return AIWorkerState.DECIDE;
            }
            cc$steps = 0;
            return StableAIState.READY_RIDING_HORSE;
        }
        // walkToSafePos returns false until the worker arrives, so the state repeats, and each
        // repeat counts toward the limit.
        if (!walkToSafePos(h.blockPosition())) {
            return StableAIState.READY_RIDING_HORSE;
        }

        if (!h.isTamed()) {
            // Tame it for the colony's owner.
            h.setTamed(true);
            // The animal is given the colony owner's UUID when one is set; otherwise it is tamed
            // with no owner.
            final java.util.UUID owner = building.getColony().getPermissions().getOwner();
            if (owner != null) {
                h.setOwnerUUID(owner);
            }
            // Show the taming hearts.
            h.level().broadcastEntityEvent(h, (byte) 7);
            worker.getCitizenExperienceHandler().addExperience(1.0);
        }

        final int slot = cc$slot(worker.getInventoryCitizen(), gear);
        // Nothing is fitted if the animal already has gear or the worker holds none; an animal
        // just tamed with no gear in hand is still tagged and left for a later pass.
        if (!geared && slot >= 0) {
            final ItemStack item = worker.getInventoryCitizen().extractItem(slot, 1, false);
            if (!item.isEmpty()) {
                // For a pack animal the extracted chest is used up and PackCargo.fitChest does the
                // fitting; a horse gets the extracted saddle through equipSaddle.
                if (pack && h instanceof net.minecraft.world.entity.animal.horse.AbstractChestedHorse chested) {
                    PackCargo.fitChest(chested);
                    h.playSound(net.minecraft.sounds.SoundEvents.DONKEY_CHEST, 1.0F, 1.0F);
                } else {
                    h.equipSaddle(item, SoundSource.NEUTRAL);
                }
            }
        }
        // Tags the animal with this stable's packed position, whether or not gear was fitted on
        // this pass.
        h.getPersistentData().putLong("albevoStable", building.getPosition().asLong());
        incrementActionsDoneAndDecSaturation();
        cc$horse = null;
        return AIWorkerState.DECIDE;
    }

    /**
     * Leads a waiting pack animal to a free post at the hut that needs it and ties it there.
     */
    @Unique
    private IAIState cc$deliverPack() {
        final AbstractHorse h = cc$horse;
        // Ends the delivery when the animal, post or hut is missing, after CC_DELIVERY_GIVE_UP
        // (241 calls pass), or on a non-server level; cc$endDelivery releases the lead only if
        // this worker holds it.
        if (h == null || !h.isAlive() || cc$post == null || cc$hut == null
                || cc$steps++ > CC_DELIVERY_GIVE_UP
                || !(world instanceof net.minecraft.server.level.ServerLevel level)) {
            return cc$endDelivery(h);
        }

        // PHASE 1 — walk to the animal and put it on a lead.
        if (!worker.equals(h.getLeashHolder())) {
            // A lead held by anything else means the animal is not free to take; an unleashed
            // animal is walked to until the worker reaches it.
            if (h.isLeashed() || !walkToSafePos(h.blockPosition())) {
                // Held by something else: give up; otherwise keep walking.
                return h.isLeashed()
                        ? cc$endDelivery(h) : StableAIState.DELIVER_PACK_ANIMAL;
            }
            // The lead is shown in the off hand only when that hand is empty; cc$endDelivery later
            // clears the hand only if it holds a lead.
            if (worker.getOffhandItem().isEmpty()) {
                worker.setItemInHand(InteractionHand.OFF_HAND,
                        new ItemStack(net.minecraft.world.item.Items.LEAD));
            }
            // Leashing takes up a whole run; on the next run the worker is the holder, and phase 2
            // begins.
            h.setLeashedTo(worker, true);
            return StableAIState.DELIVER_PACK_ANIMAL;
        }

        // PHASE 2 — walk it to the post, let go of the lead and tie it there.
        if (!walkToSafePos(cc$post)) {
            return StableAIState.DELIVER_PACK_ANIMAL;
        }
        // The worker's lead is released, with no lead item dropped, before HorseHitch.tie tries to
        // attach the animal to the post.
        h.dropLeash(true, false);
        // Only a successful tie tags the animal with its hut and counts as work done; if the tie
        // fails, the animal is left loose beside the post.
        if (HorseHitch.tie(level, h, cc$post)) {
            h.getPersistentData().putLong(PackAnimals.HUT_TAG, cc$hut.asLong());
            worker.getCitizenExperienceHandler().addExperience(1.0);
            incrementActionsDoneAndDecSaturation();
        }
        // Passes null because the lead was already dropped above.
        return cc$endDelivery(null);
    }

    /**
     * Let go of whatever is in the stablemaster's hands and move on.
     */
    @Unique
    private IAIState cc$endDelivery(@Nullable AbstractHorse stillLed) {
        // Drops the lead only when this worker holds it, so an animal held by something else is
        // never released.
        if (stillLed != null && worker.equals(stillLed.getLeashHolder())) {
            stillLed.dropLeash(true, false);
        }
        if (worker.getOffhandItem().is(net.minecraft.world.item.Items.LEAD)) {
            worker.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
        // Clears every delivery field so that a later run cannot reuse a stale hut or post;
        // cc$steps is reset when the next task starts.
        cc$horse = null;
        cc$hut = null;
        cc$post = null;
        return AIWorkerState.DECIDE;
    }

    @Unique
    private static int cc$slot(net.neoforged.neoforge.items.IItemHandler inv,
                               net.minecraft.world.item.Item item) {
        // Returns the first slot holding the item, or -1 if there is none, and callers treat a
        // negative result as not having it; an empty handler gives -1 at once.
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).is(item)) {
                return i;
            }
        }
        return -1;
    }
}
