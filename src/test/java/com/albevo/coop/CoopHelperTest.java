/*
 * Job 30: co-op helper builders. A colony with a main builder working an 8x3x8 order and an idle
 * builder next door: the server tick pairs them (CoopRegistry), the idle builder's AI (the
 * EntityAIStructureBuilderMixin class, as the mixin merges it into the builder AI, with its constructor
 * and start-of-work hooks run) goes to COOP_HELP, whose brain (HelperBrain) borrows material from the main's hut, places the order's blocks
 * and takes them off the main's needs; once the order is gone the helper is released. Then block counts
 * kept per colony for orders of the same id, a hand-over after a dropped one given its full walk, a
 * block that will not break left for later with its placement, and
 * MaterialShare's take rule (scarce stock stays, none-there and kept-back reported apart).
 */
package com.albevo.coop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.albevo.mixin.BuildingResourcesModuleAccessor;
import com.albevo.mixin.EntityAIStructureBuilderMixin;
import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class CoopHelperTest {

    /** The builder AI with the mixin merged in. */
    public static class BuilderAI extends EntityAIStructureBuilderMixin {
        public BuilderAI(final JobBuilder job) {
            super(job);
        }

        @Override
        public Class<BuildingBuilder> getExpectedBuildingClass() {
            return BuildingBuilder.class;
        }
    }

    /** The resources module with the accessor the mixin adds to it. */
    public static final class Resources extends BuildingResourcesModule implements BuildingResourcesModuleAccessor {
        @Override
        @SuppressWarnings("unchecked")
        public Deque<BuilderBucket> cc$buckets() {
            try {
                final Field f = BuildingResourcesModule.class.getDeclaredField("buckets");
                f.setAccessible(true);
                return (Deque<BuilderBucket>) f.get(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static BuildingBuilder builderHut(final IColony colony, final BlockPos pos) {
        final BuildingBuilder hut = new BuildingBuilder(colony, pos);
        hut.registerModule(new Resources());
        hut.setBuildingLevel(3);
        hut.setBuilt(true);
        colony.getServerBuildingManager().addBuilding(hut);
        return hut;
    }

    public static ICitizenData worker(final IColony colony, final BuildingBuilder hut, final BlockPos at) {
        final ICitizenData citizen = TestHost.citizen(colony, at);
        citizen.setWorkBuilding(hut);
        hut.assignCitizen(citizen);
        return citizen;
    }

    static void hook(final Object ai, final String name, final Class<?>[] types, final Object... args) {
        try {
            final Method m = EntityAIStructureBuilderMixin.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(ai, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A main builder at work on an order, an idle builder beside it, and where the order builds. */
    record Coop(BlockPos site, BuildingBuilder main, ICitizenData mainWorker, ICitizenData helper) {}

    /** The order is {@code layers} layers of cobblestone, 8 by {@code depth}, at 20 blocks south of the centre. */
    static Coop coop(final IColony colony, final int layers, final int depth) {
        final BlockPos site = colony.getCenter().offset(0, 0, 20);
        final BuildingBuilder main = builderHut(colony, site.offset(4, 0, 0));
        final BuildingBuilder spare = builderHut(colony, site.offset(0, 0, -30));
        final ICitizenData mainWorker = worker(colony, main, main.getPosition().above());
        final ICitizenData helper = worker(colony, spare, site.above(3));
        mainWorker.setName("Main of " + colony.getID());
        helper.setName("Helper of " + colony.getID());

        final IBuilding target = ModBuildings.wareHouse.get().createBuilding(colony, site, 0, RotationMirror.NONE, false);
        final WorkOrderBuilding order = WorkOrderBuilding.create(WorkOrderType.BUILD, target);
        final Blueprint bp = new Blueprint((short) 8, (short) layers, (short) depth, colony.getWorld().registryAccess());
        for (final BlockPos p : BlockPos.betweenClosed(BlockPos.ZERO, new BlockPos(7, layers - 1, depth - 1))) bp.addBlockState(p.immutable(), Blocks.COBBLESTONE.defaultBlockState());
        order.setBlueprint(bp, colony.getWorld());
        colony.getWorkManager().addWorkOrder(order, false);
        main.setWorkOrder(order);
        main.addNeededResource(new ItemStack(Items.COBBLESTONE), 8 * layers * depth);
        main.setProgressPos(new BlockPos(0, 0, 0), BuildingProgressStage.BUILD_SOLID);
        return new Coop(site, main, mainWorker, helper);
    }

    /** Cobblestone standing in the order's 8x3x8 box at the site. */
    static int placed(final IColony colony, final BlockPos site) {
        int placed = 0;
        for (final BlockPos p : BlockPos.betweenClosed(site.offset(-4, 0, -4), site.offset(3, 2, 3))) {
            if (colony.getWorld().getBlockState(p).is(Blocks.COBBLESTONE)) placed++;
        }
        return placed;
    }

    /** The paired builder's AI, started as the mixin starts it: in COOP_HELP. */
    static BuilderAI helping(final ICitizenData helper) {
        final JobBuilder job = new JobBuilder(helper);
        return helping(new BuilderAI(job), job);
    }

    static BuilderAI helping(final BuilderAI ai, final JobBuilder job) {
        hook(ai, "cc$registerCoopState", new Class<?>[] {JobBuilder.class, CallbackInfo.class}, job, new CallbackInfo("<init>", false));
        final CallbackInfoReturnable<IAIState> start = new CallbackInfoReturnable<>("startWorkingAtOwnBuilding", true);
        hook(ai, "cc$helpInsteadOfIdling", new Class<?>[] {CallbackInfoReturnable.class}, start);
        assertEquals(CoopAIState.COOP_HELP, start.getReturnValue());
        ai.getStateMachine().setState(start.getReturnValue());
        return ai;
    }

    @Test
    void idleBuilderIsPairedHelpsBuildAndIsReleased() {
        final IColony colony = TestHost.colony();
        // An order for a building at the site: three layers of cobblestone.
        final Coop coop = coop(colony, 3, 8);
        final BlockPos site = coop.site();
        final BuildingBuilder main = coop.main();
        final ICitizenData mainWorker = coop.mainWorker();
        final ICitizenData helper = coop.helper();
        main.getItemHandlerCap().insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        main.getItemHandlerCap().insertItem(1, new ItemStack(Items.COBBLESTONE, 64), false);

        TestHost.tick(100);
        assertTrue(CoopRegistry.assignmentOf(colony.getID(), helper.getId()).isPresent());
        assertFalse(CoopRegistry.assignmentOf(colony.getID(), mainWorker.getId()).isPresent());
        // The managers hear who joined whom.
        assertTrue(MessageUtils.getSentMessages().stream().map(m -> m.message().getString()).anyMatch(
                s -> s.startsWith(CoopRegistry.JOINED_KEY + "[" + helper.getName() + ", " + mainWorker.getName())));

        // Without an own order the paired builder starts in COOP_HELP, the target the mixin registers.
        final BuilderAI ai = helping(helper);
        for (int i = 0; i < 1200; i++) ai.tick();
        assertEquals(CoopAIState.COOP_HELP, ai.getState());

        // A batch of 64 and more placed, each block borrowed from the main's hut and taken off his needs.
        final int placed = placed(colony, site);
        assertTrue(placed > 64, "placed " + placed);
        final ItemStack cobble = new ItemStack(Items.COBBLESTONE);
        assertEquals(128 - placed, MaterialShare.count(main.getItemHandlerCap(), cobble) + MaterialShare.count(helper.getInventory(), cobble));
        final BuildingResourcesModule needs = main.getFirstModuleOccurance(BuildingResourcesModule.class);
        assertEquals(192 - placed, needs.getNeededResources().values().iterator().next().getAmount());

        // The order ends: the next pairing drops the site and the brain hands control back.
        main.setWorkOrder(null);
        TestHost.tick(100);
        assertFalse(CoopRegistry.assignmentOf(colony.getID(), helper.getId()).isPresent());
        for (int i = 0; i < 40 && ai.getState() == CoopAIState.COOP_HELP; i++) ai.tick();
        assertEquals(AIWorkerState.START_WORKING, ai.getState());
    }

    @Test
    void ordersOfTheSameIdInTwoColoniesKeepTheirOwnBlockCounts() {
        // Both orders have id 1: 160 blocks, and 64, under coopMinBlocks.
        final IColony large = TestHost.colony();
        final IColony small = TestHost.colony();
        final Coop big = coop(large, 2, 10);
        final Coop little = coop(small, 1, 8);
        TestHost.tick(CoopRegistry.PAIRING_INTERVAL);
        assertTrue(CoopRegistry.assignmentOf(large.getID(), big.helper().getId()).isPresent());
        assertFalse(CoopRegistry.assignmentOf(small.getID(), little.helper().getId()).isPresent());
    }

    @Test
    void aHandOverAfterADroppedOneGetsItsFullWalk() {
        final IColony colony = TestHost.colony();
        final Coop coop = coop(colony, 3, 8);
        final BlockPos site = coop.site();
        final AbstractEntityCitizen mainEntity = coop.mainWorker().getEntity().orElseThrow();
        // The main builder carries the cobblestone, 30 blocks from the helper; his hut holds none.
        mainEntity.setPos(site.getX() + 0.5, site.getY() + 1, site.getZ() + 30.5);
        final ItemStack cobble = new ItemStack(Items.COBBLESTONE);
        coop.mainWorker().getInventory().insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        TestHost.tick(CoopRegistry.PAIRING_INTERVAL);
        final BuilderAI ai = helping(coop.helper());
        final Runnable step = () -> { ai.tick(); TestHost.tick(1); };

        // The helper sets out to him; he empties his bag, so the hand-over is dropped.
        for (int i = 0; i < 10; i++) step.run();
        final ItemStack held = coop.mainWorker().getInventory().extractItem(0, 64, false);
        for (int i = 0; i < 10; i++) step.run();
        assertEquals(0, MaterialShare.count(coop.helper().getInventory(), cobble));
        // Refilled and back at the site, 30 blocks from where the helper went, he is asked again at
        // the next batch, long after the first walk began.
        coop.mainWorker().getInventory().insertItem(0, held, false);
        mainEntity.setPos(site.getX() + 0.5, site.getY() + 1, site.getZ() + 0.5);
        for (int i = 0; i < 900; i++) step.run();
        assertTrue(MaterialShare.count(coop.mainWorker().getInventory(), cobble) < 64);
    }

    @Test
    void aBlockThatWillNotBreakIsLeftForLaterWithItsPlacement() {
        final IColony colony = TestHost.colony();
        final Coop coop = coop(colony, 3, 8);
        final BlockPos site = coop.site();
        for (int slot = 0; slot < 3; slot++) coop.main().getItemHandlerCap().insertItem(slot, new ItemStack(Items.COBBLESTONE, 64), false);
        colony.getWorld().setBlock(site, Blocks.DIRT.defaultBlockState(), 3);
        TestHost.tick(CoopRegistry.PAIRING_INTERVAL);
        // The dirt is too hard for this helper: his mining never ends.
        final JobBuilder job = new JobBuilder(coop.helper());
        final BuilderAI ai = helping(new BuilderAI(job) {
            @Override
            public boolean cc$mine(final BlockPos pos) {
                return false;
            }
        }, job);
        for (int i = 0; i < 3000; i++) { ai.tick(); TestHost.tick(1); }
        final int placed = placed(colony, site);
        assertTrue(placed > 100, "placed " + placed);
    }

    @Test
    void takeLeavesScarceStockAndReportsWhatWasNotThere() {
        final ItemStackHandler hut = new ItemStackHandler(3);
        hut.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 10));
        hut.setStackInSlot(1, new ItemStack(Items.GRAVEL, 3));
        final ItemStackHandler bag = new ItemStackHandler(5);
        final MaterialShare.Outcome o = MaterialShare.take(hut, bag,
                List.of(new ItemStack(Items.COBBLESTONE, 6), new ItemStack(Items.GRAVEL, 2), new ItemStack(Items.APPLE, 1)), 1);
        assertEquals(6, o.takenCount());
        assertEquals(4, hut.getStackInSlot(0).getCount());
        assertTrue(o.keptBack().get(0).is(Items.GRAVEL));
        assertEquals(3, hut.getStackInSlot(1).getCount());
        assertTrue(o.noneThere().get(0).is(Items.APPLE));
        // With too few free slots left in the bag nothing more is taken.
        assertEquals(0, MaterialShare.take(hut, bag, List.of(new ItemStack(Items.COBBLESTONE, 4)), 5).takenCount());
    }
}
