/*
 * Job 31: builder changes. A builder with an order runs the pickUpMaterial the builder mixin gives his
 * AI (EntityAIStructureBuilderMixin, as it is merged into the builder AI): junk goes to the hut, the
 * current bucket and the next one come along in one batch, and what the hut lacks for both is
 * requested. Then the rules underneath: BatchPickup's load order and slot budget, the early-materials
 * request of all buckets, and what a pack animal adds (the chest counted as carried stock, a hut that
 * has one) for the wider range.
 */
package com.albevo.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.Config;
import com.albevo.TestHost;
import com.albevo.coop.CoopHelperTest;
import com.albevo.coop.EarlyMaterials;
import com.albevo.coop.MaterialShare;
import com.albevo.coop.plan.MainStage;
import com.albevo.horse.PackAnimals;
import com.albevo.horse.PackCargo;
import com.albevo.horse.PackRange;
import com.albevo.horse.PackTravel;
import com.albevo.mixin.AbstractHorseAccessor;
import com.albevo.mixin.BuildingResourcesModuleMixin;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

public class BuilderPickupTest {

    /** A donkey as the horse accessor mixin leaves it. */
    public static final class PackDonkey extends Donkey implements AbstractHorseAccessor {
        public PackDonkey(final Level level) {
            super(EntityType.DONKEY, level);
        }

        @Override
        public SimpleContainer cc$inventory() {
            return inventory;
        }

        @Override
        public void cc$createInventory() {
            createInventory();
        }
    }

    /** A built builder hut with a worker standing next to it; the order has two buckets. */
    private static BuildingBuilder hutWithOrder(final IColony colony, final int cobble, final int andesite) {
        final BuildingBuilder hut = CoopHelperTest.builderHut(colony, colony.getCenter());
        hut.setBuildingLevel(1);
        CoopHelperTest.worker(colony, hut, colony.getCenter().east(2));
        final WorkOrderBuilding order = WorkOrderBuilding.create(WorkOrderType.REPAIR, hut);
        colony.getWorkManager().addWorkOrder(order, false);
        hut.setWorkOrder(order);
        hut.setProgressPos(BlockPos.ZERO, BuildingProgressStage.BUILD_SOLID);
        hut.addNeededResource(new ItemStack(Items.COBBLESTONE), cobble);
        hut.getFirstModuleOccurance(BuildingResourcesModule.class).startNewBucket();
        hut.addNeededResource(new ItemStack(Items.ANDESITE), andesite);
        return hut;
    }

    private static List<Stack> asked(final BuildingBuilder hut, final ICitizenData worker) {
        return hut.getOpenRequestsOfType(worker.getId(), TypeToken.of(Stack.class)).stream()
                .map(r -> (Stack) r.getRequest()).toList();
    }

    @Test
    void pickupDropsJunkAndBatchesBothBucketsInOneTrip() {
        final IColony colony = TestHost.colony();
        final BuildingBuilder hut = hutWithOrder(colony, 10, 20);
        final ICitizenData worker = hut.getAllAssignedCitizen().iterator().next();
        worker.getInventory().insertItem(0, new ItemStack(Items.GRAVEL, 7), false);
        worker.getInventory().insertItem(1, new ItemStack(Items.BREAD, 3), false);
        hut.getItemHandlerCap().insertItem(0, new ItemStack(Items.COBBLESTONE, 30), false);
        hut.getItemHandlerCap().insertItem(1, new ItemStack(Items.ANDESITE, 5), false);

        assertEquals(AIWorkerState.START_WORKING, new CoopHelperTest.BuilderAI(new JobBuilder(worker)).pickUpMaterial());

        // Gravel is junk and left at the hut; bread is the builder's own.
        assertEquals(7, MaterialShare.count(hut.getItemHandlerCap(), new ItemStack(Items.GRAVEL)));
        assertEquals(3, MaterialShare.count(worker.getInventory(), new ItemStack(Items.BREAD)));
        // The current bucket's cobblestone and the next bucket's andesite came along.
        assertEquals(10, MaterialShare.count(worker.getInventory(), new ItemStack(Items.COBBLESTONE)));
        assertEquals(5, MaterialShare.count(worker.getInventory(), new ItemStack(Items.ANDESITE)));
        assertEquals(20, MaterialShare.count(hut.getItemHandlerCap(), new ItemStack(Items.COBBLESTONE)));
        // What neither carries is asked for, for the next bucket too.
        final List<Stack> asked = asked(hut, worker);
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).getStack().is(Items.ANDESITE));
        assertEquals(15, asked.get(0).getCount());
    }

    @Test
    void batchLoadsInOrderAndKeepsSlotsFree() {
        // The comment's example: [a=2, b=3, a=6, c=1].
        assertEquals(List.of(Map.entry("a", 2), Map.entry("b", 3), Map.entry("a", 6), Map.entry("c", 1)),
                BatchPickup.order(Map.of("a", 2, "b", 3, "x", 0), Map.of("a", 4, "c", 1)));
        assertEquals(List.of(Map.entry("a", 2)), BatchPickup.order(Map.of("a", 2), null));

        final ItemStackHandler store = new ItemStackHandler(3);
        store.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 64));
        store.setStackInSlot(1, new ItemStack(Items.ANDESITE, 64));
        store.setStackInSlot(2, new ItemStack(Items.GRAVEL, 64));
        final ItemStackHandler bag = new ItemStackHandler(4);
        bag.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 10));
        final List<BatchPickup.Need> needs = List.of(new BatchPickup.Need(new ItemStack(Items.COBBLESTONE), 20),
                new BatchPickup.Need(new ItemStack(Items.ANDESITE), 5), new BatchPickup.Need(new ItemStack(Items.GRAVEL), 5));
        // Cobblestone tops up its own stack for free, andesite takes a slot, gravel would leave too few.
        assertEquals(15, BatchPickup.take(store, bag, needs, 2, ItemStack::isSameItem));
        assertEquals(20, MaterialShare.count(bag, new ItemStack(Items.COBBLESTONE)));
        assertEquals(0, MaterialShare.count(bag, new ItemStack(Items.GRAVEL)));
        assertEquals(64, store.getStackInSlot(2).getCount());
    }

    @Test
    void earlyMaterialsAsksForEveryBucketWhileBuilding() {
        final IColony colony = TestHost.colony();
        final BuildingBuilder hut = hutWithOrder(colony, 10, 20);
        final ICitizenData worker = hut.getAllAssignedCitizen().iterator().next();
        assertFalse(EarlyMaterials.shouldRequest(MainStage.SOLID, false));
        EarlyMaterials.tick(hut, worker, MainStage.OTHER);
        assertTrue(asked(hut, worker).isEmpty());
        EarlyMaterials.tick(hut, worker, MainStage.CLEAR);
        assertEquals(2, asked(hut, worker).size());
        assertEquals(30, asked(hut, worker).stream().mapToInt(Stack::getCount).sum());
    }

    @Test
    void packAnimalCountsAsStockAndLetsTheHutReachFarther() throws Exception {
        final IColony colony = TestHost.colony();
        final BuildingBuilder hut = hutWithOrder(colony, 10, 20);
        final ICitizenData worker = hut.getAllAssignedCitizen().iterator().next();
        final EntityCitizen walker = (EntityCitizen) worker.getEntity().orElseThrow();
        final PackDonkey donkey = new PackDonkey(colony.getWorld());
        donkey.setTamed(true);
        PackCargo.fitChest(donkey);
        donkey.getPersistentData().putUUID(PackTravel.WITH_TAG, walker.getUUID());
        donkey.getPersistentData().putLong(PackAnimals.HUT_TAG, hut.getPosition().asLong());
        donkey.setPos(walker.getX() + 1, walker.getY(), walker.getZ());
        colony.getWorld().addFreshEntity(donkey);
        TestHost.tick(20);

        // The chest counts together with the bag when a bucket is checked.
        PackTravel.chestOf(walker).insertItem(0, new ItemStack(Items.ANDESITE, 30), false);
        worker.getInventory().insertItem(0, new ItemStack(Items.ANDESITE, 5), false);
        final Method countChest = BuildingResourcesModuleMixin.class.getDeclaredMethod("cc$countChest",
                IItemHandler.class, Predicate.class, BuilderBucket.class, ICitizenData.class);
        countChest.setAccessible(true);
        final Predicate<ItemStack> andesite = s -> s.is(Items.ANDESITE);
        final Object module = new BuildingResourcesModuleMixin() { };
        assertEquals(35, countChest.invoke(module, worker.getInventory(), andesite, hut.getRequiredResources(), worker));
        assertEquals(5, countChest.invoke(module, worker.getInventory(), andesite, hut.getRequiredResources(), null));

        // An order 150 blocks out is beyond the plain leash, within the pack range; only this hut has a pack.
        final BuildingBuilder other = (BuildingBuilder) ModBuildings.builder.get()
                .createBuilding(colony, colony.getCenter().south(60), 1, RotationMirror.NONE, true);
        final WorkOrderBuilding far = WorkOrderBuilding.create(WorkOrderType.BUILD,
                ModBuildings.wareHouse.get().createBuilding(colony, colony.getCenter().north(150), 0, RotationMirror.NONE, false));
        assertFalse(far.canBuild(hut));
        assertTrue(far.canBuildIgnoringDistance(hut, hut.getPosition(), hut.getBuildingLevel()));
        final double range = PackRange.builderRange(true, Config.PACK_BUILDER_RANGE.get());
        assertTrue(hut.getPosition().distSqr(far.getLocation()) <= range * range);
        assertTrue(PackAnimals.builderHasPack(hut));
        assertFalse(PackAnimals.builderHasPack(other));
    }
}
