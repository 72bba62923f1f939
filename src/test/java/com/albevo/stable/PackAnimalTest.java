/*
 * Job 33, pack animals and the stablemaster: a builder with work takes his hut's donkey off its
 * post, has it follow him and sheds his full bag into its chest (PackTravel, PackAnimals, PackCargo).
 * Then the rules: what to breed (BreedingChoice, RidingHorses), the herder's breeding search narrowed
 * to the stablemaster's chosen partners (AbstractEntityAIHerderMixin over EntityAIWorkStablemasterMixin's
 * cc$breedingCandidates), gear kept in the stable when the stablemaster's bag is full, posts and
 * leads (PackPosts, LeadItemMixin's call), and the cargo moves.
 * PackCargo reaches the chest through AbstractHorseAccessor; Mule below implements it as the applied
 * mixin would.
 */
package com.albevo.stable;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.horse.*;
import com.albevo.mixin.*;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingStable;
import com.minecolonies.core.colony.jobs.JobStablemaster;
import com.minecolonies.core.colony.workorders.WorkOrderDecoration;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

/**
 * Each instance takes the shared test level. Tests place their animals at different offsets from
 * the colony centre.
 */
class PackAnimalTest {
    private final ServerLevel level = TestHost.level();

    /** A donkey whose inventory internals are open, as AbstractHorseAccessor opens them in the game. */
    static final class PackDonkey extends Donkey implements AbstractHorseAccessor {
        /**
         * The donkey is tamed, placed on the block's centre in x and z, and added to the level.
         */
        PackDonkey(ServerLevel level, BlockPos at) {
            super(EntityType.DONKEY, level);
            setTamed(true);
            setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            level.addFreshEntity(this);
        }

        @Override
        public SimpleContainer cc$inventory() {
            // Returns Donkey's protected inventory field. This is the container PackCargo reads
            // through the accessor.
            return inventory;
        }

        @Override
        public void cc$createInventory() {
            // Calls the horse's protected createInventory, so a change to the chest can rebuild
            // the container.
            createInventory();
        }
    }

    private BuildingBuilder builderHut(IColony colony, BlockPos pos) {
        // A level 1 builder hut with no rotation, made directly at pos.
        return (BuildingBuilder) ModBuildings.builder.get().createBuilding(colony, pos, 1, RotationMirror.NONE, true);
    }

    private Horse horse(BlockPos at) {
        // An untamed adult horse, centred on the block and added to the level.
        Horse h = new Horse(EntityType.HORSE, level);
        h.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(h);
        return h;
    }

    @Test
    void builderWithWorkTakesHisDonkeyAlongAndShedsHisBagIntoIt() {
        IColony colony = TestHost.colony();
        BlockPos hutPos = colony.getCenter();
        BuildingBuilder hut = builderHut(colony, hutPos);
        // The work order points 30 blocks north of the hut, so the builder has work away from
        // home.
        hut.setWorkOrder(WorkOrderDecoration.create(WorkOrderType.BUILD, "p", "house", "House", hutPos.north(30),
                RotationMirror.NONE, 1));
        BlockPos post = hutPos.east(4);
        level.setBlock(post, PackPosts.oak(Direction.Axis.Y), 3);
        PackDonkey donkey = new PackDonkey(level, post.north(2));
        // The chest is fitted before anything else. The posts test shows a donkey is not ready
        // until fitChest has run.
        PackCargo.fitChest(donkey);
        // The hut tag ties the donkey to this builder's hut.
        donkey.getPersistentData().putLong(PackAnimals.HUT_TAG, hutPos.asLong());
        assertTrue(HorseHitch.tie(level, donkey, post));

        ICitizenData data = TestHost.citizen(colony, hutPos.east(2));
        data.setWorkBuilding(hut);
        EntityCitizen builder = (EntityCitizen) data.getEntity().orElseThrow();
        IItemHandler bag = builder.getInventoryCitizen();
        // Every slot except the last two is filled with cobblestone. Bread goes in the
        // second-to-last slot and the last slot stays empty.
        for (int i = 0; i < bag.getSlots() - 2; i++) bag.insertItem(i, new ItemStack(Items.COBBLESTONE, 64), false);
        bag.insertItem(bag.getSlots() - 2, new ItemStack(Items.BREAD), false);
        TestHost.tick(25);

        // The donkey is no longer tied, so the knot on the post is gone.
        assertNull(HorseHitch.knot(level, post));
        assertEquals(builder.getUUID(), donkey.getPersistentData().getUUID(PackTravel.WITH_TAG));
        assertSame(donkey, PackTravel.follower(builder));
        assertTrue(PackAnimals.builderHasPack(hut));
        // After shedding, the bag has exactly PackCargo.SETTLE free slots.
        assertEquals(PackCargo.SETTLE, PackCargo.freeSlots(bag));
        IItemHandler chest = PackTravel.nearbyChest(builder);
        // one free slot and his bread: five stacks go, from the last slot down
        assertEquals(5 * 64,
                java.util.stream.IntStream.range(0, chest.getSlots()).map(i -> chest.getStackInSlot(i).getCount()).sum());
    }

    @Test
    void breedingChoiceAndRidingQuota() {
        // With both flags true, the kind is ANY, even when the count is 0.
        assertEquals(BreedingChoice.Kind.ANY, BreedingChoice.choose(true, true, 0));
        assertEquals(BreedingChoice.Kind.HORSES, BreedingChoice.choose(true, false, 5));
        assertEquals(BreedingChoice.Kind.NONE, BreedingChoice.choose(false, false, 5));
        // With only the second flag set, a count of 2 gives DONKEYS, 1 gives MULE and 0 gives
        // NONE.
        assertEquals(BreedingChoice.Kind.DONKEYS, BreedingChoice.choose(false, true, 2));
        assertEquals(BreedingChoice.Kind.MULE, BreedingChoice.choose(false, true, 1));
        assertEquals(BreedingChoice.Kind.NONE, BreedingChoice.choose(false, true, 0));
        // Negative and zero inputs both give a quota of 0, and 3 gives 12.
        assertEquals(List.of(0, 0, 12), List.of(RidingHorses.quota(-2), RidingHorses.quota(0), RidingHorses.quota(3)));
        // These cases use the same 3 whose quota is 12 above: at 11 the horse is bred, at 12 it is
        // not.
        assertTrue(RidingHorses.breed(false, true, 11, 3));
        assertFalse(RidingHorses.breed(false, true, 12, 3));
        assertFalse(RidingHorses.breed(false, false, 0, 3));
        // A true first flag breeds even with 99 and a negative fourth argument.
        assertTrue(RidingHorses.breed(true, false, 99, -1));
    }

    /** The stablemaster's AI with the stablemaster mixin's members, as the applied mixin gives it. */
    static final class Stablemaster extends EntityAIWorkStablemasterMixin {
        Stablemaster(JobStablemaster job) {
            super(job);
        }

        @Override
        protected int countCurrentMounts() {
            return 0;
        }

        @Override
        public void detachHorse(AbstractHorse horse) {
        }

        @Override
        public Class<BuildingStable> getExpectedBuildingClass() {
            return BuildingStable.class;
        }
    }

    @Test
    void herderSearchIsNarrowedToTheChosenMuleParents() throws Exception {
        IColony colony = TestHost.colony();
        BlockPos at = colony.getCenter();
        // level 0: no horses are owed; two unserved builder huts and one free donkey: pack animals are short
        BuildingStable stable = (BuildingStable) ModBuildings.stable.get().createBuilding(colony, at, 0, RotationMirror.NONE, true);
        builderHut(colony, at.west(60));
        builderHut(colony, at.east(60));
        ICitizenData data = TestHost.citizen(colony, at);
        data.setWorkBuilding(stable);
        Stablemaster ai = new Stablemaster(new JobStablemaster(data));

        PackDonkey donkey = new PackDonkey(level, at.north(4));
        Horse near = horse(at.north(6));
        Horse far = horse(at.south(6));
        Horse foal = horse(at.north(5));
        // The foal is a baby, so it cannot be a breeding partner.
        foal.setBaby(true);
        Mule mule = new Mule(EntityType.MULE, level);
        mule.setPos(at.getX(), at.getY(), at.getZ() + 3);
        // The mule is tagged to the west builder hut, so that hut already has a pack animal.
        mule.getPersistentData().putLong(PackAnimals.HUT_TAG, at.west(60).asLong());
        level.addFreshEntity(mule);

        Predicate<Animal> compatible = stable.getModule(BuildingStable.HerdingModule.class)::isCompatible;
        // cc$chosenPartners is private, so it is reached by reflection and called on both herders
        // with the same predicate.
        Method modifyArg = AbstractEntityAIHerderMixin.class.getDeclaredMethod("cc$chosenPartners", Predicate.class);
        modifyArg.setAccessible(true);
        // Chosen implements IBreedingCandidates, as the stablemaster's AI does in the game. The
        // anonymous herder below does not.
        AbstractEntityAIHerderMixin asStablemaster = new Chosen(ai);
        AbstractEntityAIHerderMixin otherHerder = new AbstractEntityAIHerderMixin() { };
        @SuppressWarnings("unchecked")
        Predicate<Animal> narrowed = (Predicate<Animal>) modifyArg.invoke(asStablemaster, compatible);
        // Only the donkey and the horse north of the centre remain. far, the foal and the mule
        // drop out.
        assertEquals(Set.of(donkey, near), Set.copyOf(ai.searchForAnimals(narrowed)));
        // A herder without IBreedingCandidates gets the very same predicate object back,
        // unwrapped.
        assertSame(compatible, modifyArg.invoke(otherHerder, compatible));
        // Without narrowing, the search finds all five animals.
        assertEquals(Set.of(donkey, near, far, foal, mule), Set.copyOf(ai.searchForAnimals(compatible)));
    }

    @Test
    void aSaddleTheFullBagCannotTakeStaysInTheStable() throws Exception {
        IColony colony = TestHost.colony();
        // This stable is 30 blocks west, apart from the other tests' animals.
        BlockPos at = colony.getCenter().west(30);
        BuildingStable stable = (BuildingStable) ModBuildings.stable.get().createBuilding(colony, at, 1, RotationMirror.NONE, true);
        stable.getItemHandlerCap().insertItem(0, new ItemStack(Items.SADDLE), false);
        ICitizenData data = TestHost.citizen(colony, at);
        data.setWorkBuilding(stable);
        IItemHandler bag = data.getInventory();
        // Every bag slot is filled, so nothing can go into the bag.
        for (int i = 0; i < bag.getSlots(); i++) bag.insertItem(i, new ItemStack(Items.COBBLESTONE, 64), false);
        Stablemaster ai = new Stablemaster(new JobStablemaster(data));
        Horse h = horse(at.north(3));
        h.setTamed(true);
        // cc$horse is set through reflection because the field is private.
        var horse = EntityAIWorkStablemasterMixin.class.getDeclaredField("cc$horse");
        horse.setAccessible(true);
        horse.set(ai, h);
        Method ready = EntityAIWorkStablemasterMixin.class.getDeclaredMethod("cc$readyAnimal");
        ready.setAccessible(true);
        ready.invoke(ai);
        // The saddle is still in slot 0 of the stable, so it was neither taken nor lost.
        assertTrue(stable.getItemHandlerCap().getStackInSlot(0).is(Items.SADDLE));
    }

    /** The herder mixin's target as it is when the stablemaster mixin is applied to it too. */
    static final class Chosen extends AbstractEntityAIHerderMixin implements IBreedingCandidates {
        /**
         * The AI whose chosen candidates this herder forwards.
         */
        private final Stablemaster ai;

        Chosen(Stablemaster ai) {
            this.ai = ai;
        }

        @Override
        public Predicate<Animal> cc$breedingCandidates() {
            // Forwards to the stablemaster AI, which makes this herder act as the stablemaster.
            return ai.cc$breedingCandidates();
        }
    }

    @Test
    void postsHoldLeadsAndFreePostsSkipTakenOnes() {
        IColony colony = TestHost.colony();
        BlockPos hut = colony.getCenter();
        BlockPos near = hut.east(2);
        BlockPos next = hut.west(4);
        level.setBlock(near, PackPosts.oak(Direction.Axis.Y), 3);
        level.setBlock(next, PackPosts.oak(Direction.Axis.Y), 3);
        // This oak post lies on the X axis and is closer than either Y-axis post, but it does not
        // count as a post.
        level.setBlock(hut.south(1), PackPosts.oak(Direction.Axis.X), 3);
        // A spruce fence holds leads but is not a post.
        level.setBlock(hut.north(1), Blocks.SPRUCE_FENCE.defaultBlockState(), 3);
        assertFalse(PackPosts.isPost(level.getBlockState(hut.south(1))));
        assertFalse(PackPosts.isPost(level.getBlockState(hut.north(1))));
        assertTrue(PackPosts.holdsLead(level.getBlockState(hut.north(1))));
        // The Y-axis post 2 east is chosen over the one 4 west.
        assertEquals(near, PackAnimals.freePost(level, hut));

        // the lead used on a post (LeadItemMixin's call): the player's leashed animal is tied there
        ServerPlayer player = new ServerPlayer(level, near.north(), "rancher");
        PackDonkey donkey = new PackDonkey(level, near.north(2));
        donkey.setLeashedTo(player, true);
        LeadItem.bindPlayerMobs(player, level, near);
        assertSame(donkey, HorseHitch.tiedTo(level, near));
        // Once the donkey is tied at near, the next free post is the one 4 west.
        assertEquals(next, PackAnimals.freePost(level, hut));

        assertTrue(PackAnimals.isPack(donkey) && PackAnimals.isPack(new Mule(EntityType.MULE, level)));
        // A horse is not a pack animal, and null is not one either; neither throws.
        assertFalse(PackAnimals.isPack(horse(hut)) || PackAnimals.isPack(null));
        assertFalse(PackAnimals.ready(donkey));
        PackCargo.fitChest(donkey);
        // ready turns true only once fitChest has run on the same donkey.
        assertTrue(PackAnimals.ready(donkey));
    }

    @Test
    void cargoShedsAndRefillsTowardSixFreeSlotsAndKeepsOwnGear() {
        PackDonkey donkey = new PackDonkey(level, TestHost.colony().getCenter());
        // chest is null until setChest(true).
        assertNull(PackCargo.chest(donkey));
        donkey.setChest(true);
        IItemHandler chest = PackCargo.chest(donkey);
        assertEquals(15, chest.getSlots());

        ItemStackHandler bag = new ItemStackHandler(10);
        bag.setStackInSlot(9, new ItemStack(Items.BREAD));
        bag.setStackInSlot(8, new ItemStack(Items.LEAD));
        bag.setStackInSlot(7, new ItemStack(Items.FLINT, 5));
        // Slots 0 to 6 hold cobblestone, slot 7 holds flint, slot 8 a lead and slot 9 bread. No
        // slot is free.
        for (int i = 0; i < 7; i++) bag.setStackInSlot(i, new ItemStack(Items.COBBLESTONE, 64));
        // The predicate keeps flint.
        assertTrue(PackCargo.shed(bag, chest, s -> s.is(Items.FLINT)));
        // lead and bread are his own, flint kept: cobblestone leaves from the last slot down to six free
        assertEquals(6, PackCargo.freeSlots(bag));
        // Shedding six stacks from slot 6 down empties slots 1 to 6. Slot 0 keeps its cobblestone,
        // and the flint, lead and bread stay where they were.
        assertEquals(List.of(Items.COBBLESTONE, Items.AIR, Items.FLINT, Items.LEAD, Items.BREAD),
                List.of(bag.getStackInSlot(0).getItem(), bag.getStackInSlot(1).getItem(),
                        bag.getStackInSlot(7).getItem(), bag.getStackInSlot(8).getItem(), bag.getStackInSlot(9).getItem()));
        // The bag already has six free slots, so refill moves nothing and reports false.
        assertFalse(PackCargo.refill(chest, bag, s -> true));

        ItemStackHandler empty = new ItemStackHandler(9);
        assertTrue(PackCargo.refill(chest, empty, s -> true));
        // 9 slots minus 6 free leaves 3 stacks refilled from the chest.
        assertEquals(6, PackCargo.freeSlots(empty));
        ItemStackHandler hut = new ItemStackHandler(1);
        hut.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 60));
        // The one hut slot holds 60 of a 64 stack, so only 4 fit, and unload reports 4.
        assertEquals(4, PackCargo.unload(chest, hut, s -> true));
    }
}
