/*
 * Jobs 5 and 36: the tree farm hut, built in the world with FarmLayout.trees and FarmPlacer and run
 * by the colony tick (saplings list tab, sapling and fuel requests, the harvest cycle, trees in the
 * way, pickup, deployers from level 2), and the lumberjack that tends level-1 farms. Mixins are not
 * applied here, so the test subclasses EntityAIWorkLumberjackMixin (its bridges walk through the
 * AI's own calls) and runs its hooks as the injections would: the constructor hook registers the
 * tending state, prepareForWoodcutting switches into it, tryUnstuck mines leaves around a worker
 * that stood still; the AI's state machine then runs TreeFarmTender.
 */
package com.albevo.farm;

import static com.albevo.farm.CreateFarmTest.keys;
import static com.albevo.farm.CreateFarmTest.moveCarriage;
import static org.junit.jupiter.api.Assertions.*;

import com.albevo.Config;
import com.albevo.TestHost;
import com.albevo.building.BuildingCreateFarmView;
import com.albevo.building.BuildingTreeFarm;
import com.albevo.building.IconItemListView;
import com.albevo.building.ModBuildingsCC;
import com.albevo.farm.layout.Cell;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.albevo.farm.place.FarmPlacer;
import com.albevo.mixin.EntityAIWorkLumberjackMixin;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.ItemListModule;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingLumberjack;
import com.minecolonies.core.colony.jobs.JobLumberjack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class TreeFarmTest {

    /** A built tree farm hut at the colony centre with its plots and arm placed around it. */
    static BuildingTreeFarm treeFarm(IColony colony, int lvl) {
        BlockPos hut = colony.getCenter();
        BuildingTreeFarm farm = TestHost.building(colony, ModBuildingsCC.TREE_FARM, hut, lvl, RotationMirror.NONE);
        FarmLayout layout = FarmLayout.trees(lvl);
        Cell h = layout.cells(FarmPart.HUT).get(0);
        FarmPlacer.placeInWorld(TestHost.level(), hut.offset(-h.x(), -h.y(), -h.z()), layout, false, false);
        return farm;
    }

    static ItemListModule saplingList(BuildingTreeFarm farm) {
        return farm.getModuleMatching(ItemListModule.class, m -> TreeSaplings.LIST_ID.equals(m.getListIdentifier()));
    }

    static List<IRequest<?>> stackRequests(BuildingTreeFarm farm) {
        return farm.getOpenRequestsOfType(-1, TypeToken.of(Stack.class));
    }

    @Test
    void treeFarmRequestsSaplingsRunsStallsAndAsksForPickup() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BuildingTreeFarm farm = treeFarm(colony, 1);
        FarmPositions p = FarmPositions.trees(1, farm.getPosition(), RotationMirror.NONE);
        List<BlockPos> plots = farm.plots();
        // The saplings tab is switched from oak to spruce.
        saplingList(farm).removeItem(new ItemStorage(new ItemStack(Items.OAK_SAPLING)));
        saplingList(farm).addItem(new ItemStorage(new ItemStack(Items.SPRUCE_SAPLING)));
        assertEquals(0, farm.buildingRequiresCertainAmountOfItem(new ItemStack(Items.OAK_SAPLING), 0));
        assertEquals(64, farm.buildingRequiresCertainAmountOfItem(new ItemStack(Items.SPRUCE_SAPLING), 0));

        // Four empty plots and no saplings: one request for spruce, shown in the window.
        ((KineticBlockEntity) level.getBlockEntity(p.driveGearbox())).setSpeed(16);
        TestHost.tick(40);
        assertEquals(4, plots.size());
        assertEquals(plots, farm.plotsToPlant());
        assertEquals(1, stackRequests(farm).size());
        Stack asked = (Stack) stackRequests(farm).get(0).getRequest();
        assertTrue(asked.getStack().is(Items.SPRUCE_SAPLING));
        assertEquals(32, asked.getCount());
        BuildingCreateFarmView view = CreateFarmTest.view(farm);
        assertEquals(List.of(new ItemStorage(new ItemStack(Items.SPRUCE_SAPLING))),
                view.getModuleView(IconItemListView.class).getList());
        assertEquals(List.of("albevo.treefarm.status.idle", TreeFarmStatus.GROWN, TreeFarmStatus.SAPLINGS,
                TreeFarmStatus.NEEDS_SAPLINGS), keys(view.data().lines()));

        // Three of four trees grown: the arm sets out, and gets stuck among them.
        for (int i = 0; i < 3; i++) level.setBlock(plots.get(i), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState(), Block.UPDATE_ALL);
        TestHost.tick(20);
        assertEquals(CycleState.OUTBOUND, farm.state());
        assertTrue(farm.plotsToPlant().isEmpty());
        BlockPos stuck = p.carriageHome().south(3);
        moveCarriage(level, p.carriageHome(), stuck);
        TestHost.tick(1460);
        assertEquals(CycleState.BLOCKED, farm.state());
        assertTrue(farm.problems().contains(Problem.ARM_STALLED));
        assertEquals(plots.subList(0, 3), farm.treesInTheWay());
        // Named only for ten minutes after the last stalled tick.
        level.setGameTime(level.getGameTime() + 12_001);
        assertTrue(farm.treesInTheWay().isEmpty());

        // Felled and home again: kept saplings are no harvest, apples are.
        plots.subList(0, 3).forEach(t -> TreeClearing.fell(level, t));
        IItemHandler hut = farm.getItemHandlerCap();
        hut.insertItem(0, new ItemStack(Items.SPRUCE_SAPLING, 5), false);
        moveCarriage(level, stuck, p.carriageHome());
        TestHost.tick(20);
        assertEquals(CycleState.IDLE, farm.state());
        assertNull(farm.getOpenRequestsByRequestableType().get(TypeConstants.PICKUP));
        hut.insertItem(1, new ItemStack(Items.APPLE, 10), false);
        TestHost.tick(20);
        assertEquals(1, farm.getOpenRequestsByRequestableType().get(TypeConstants.PICKUP).size());
        assertEquals(1, stackRequests(farm).size());
    }

    @Test
    void deployersKeepSaplingsAboardAndFuelIsAskedFromLevelThree() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BuildingTreeFarm farm = treeFarm(colony, 3);
        FarmPositions p = FarmPositions.trees(3, farm.getPosition(), RotationMirror.NONE);
        farm.getModule(BuildingModules.ITEMLIST_FUEL).addItem(new ItemStorage(new ItemStack(Items.LAVA_BUCKET)));
        IItemHandler hut = farm.getItemHandlerCap();
        hut.insertItem(0, new ItemStack(Items.OAK_SAPLING, 5), false);
        IItemHandler chest = level.getCapability(Capabilities.ItemHandler.BLOCK, p.chest(), null);
        chest.insertItem(0, new ItemStack(Items.APPLE, 7), false);
        chest.insertItem(1, new ItemStack(Items.OAK_SAPLING, 20), false);
        TestHost.tick(20);

        // Saplings stay aboard for the 18 plots; the apples go into the hut.
        assertEquals(18, farm.plots().size());
        assertEquals(20, FarmDriver.count(chest, s -> s.is(Items.OAK_SAPLING)));
        assertEquals(5, FarmDriver.count(hut, s -> s.is(Items.OAK_SAPLING)));
        assertEquals(7, FarmDriver.count(hut, s -> s.is(Items.APPLE)));
        assertTrue(farm.plotsToPlant().isEmpty());
        assertTrue(stackRequests(farm).isEmpty());
        // Ten planted: the chest is topped up from the hut, and the three still missing are asked for.
        chest.extractItem(1, 10, false);
        TestHost.tick(20);
        assertEquals(15, FarmDriver.count(chest, s -> s.is(Items.OAK_SAPLING)));
        assertEquals(0, FarmDriver.count(hut, s -> s.is(Items.OAK_SAPLING)));
        assertEquals(1, stackRequests(farm).size());
        List<IRequest<?>> fuel = farm.getOpenRequestsOfType(-1, TypeToken.of(StackList.class));
        assertEquals(1, fuel.size());
        assertTrue(keys(farm.statusLines()).contains("albevo.farm.problem.waiting_for_fuel"));
    }

    @Test
    void aListWithNoSaplingsAsksForNone() {
        BuildingTreeFarm farm = treeFarm(TestHost.colony(), 1);
        saplingList(farm).removeItem(new ItemStorage(new ItemStack(Items.OAK_SAPLING)));
        assertNull(TreeSaplings.firstAllowed(farm));
        TestHost.tick(20);
        assertTrue(stackRequests(farm).isEmpty());
        assertTrue(keys(farm.statusLines()).contains(TreeFarmStatus.NEEDS_SAPLINGS));
    }

    /** The lumberjack AI as the mixin makes it; the target class's own work is not needed here. */
    static final class Lumberjack extends EntityAIWorkLumberjackMixin {
        Lumberjack(JobLumberjack job) {
            super(job);
            hook(this, "cc$registerTendState", job, new CallbackInfo("<init>", false));
        }

        @Override
        public Class<BuildingLumberjack> getExpectedBuildingClass() {
            return BuildingLumberjack.class;
        }

        /** The prepareForWoodcutting injection: the state it returns instead, or null to go on. */
        IAIState prepare() {
            CallbackInfoReturnable<IAIState> cir = new CallbackInfoReturnable<>("prepareForWoodcutting", true);
            hook(this, "cc$tendTreeFarmFirst", cir);
            return cir.getReturnValue();
        }

        /** The tryUnstuck injection; true when it cancelled the normal handling. */
        boolean tryUnstuck() {
            CallbackInfo ci = new CallbackInfo("tryUnstuck", true);
            hook(this, "cc$cutLeavesAround", ci);
            return ci.isCancelled();
        }

        /** Runs the AI (and the world, for walking) until it leaves the tending state. */
        void runErrand() {
            getStateMachine().setState(TreeFarmTender.State.TEND_TREE_FARM);
            for (int i = 0; i < 3000 && getState() == TreeFarmTender.State.TEND_TREE_FARM; i++) {
                tick();
                TestHost.tick(1);
            }
            assertEquals(AIWorkerState.START_WORKING, getState());
        }
    }

    static void hook(Object ai, String name, Object... args) {
        try {
            for (Method m : EntityAIWorkLumberjackMixin.class.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    m.invoke(ai, args);
                    return;
                }
            }
            throw new AssertionError("no hook " + name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Lumberjack lumberjack(IColony colony, BlockPos at) {
        ICitizenData citizen = TestHost.citizen(colony, at);
        return new Lumberjack(new JobLumberjack(citizen));
    }

    @Test
    void lumberjackClearsAStuckFarmAndReplantsIt() {
        IColony colony = TestHost.colony();
        ServerLevel level = TestHost.level();
        BuildingTreeFarm farm = treeFarm(colony, 1);
        FarmPositions p = FarmPositions.trees(1, farm.getPosition(), RotationMirror.NONE);
        ((KineticBlockEntity) level.getBlockEntity(p.driveGearbox())).setSpeed(16);
        farm.getItemHandlerCap().insertItem(0, new ItemStack(Items.OAK_SAPLING, 4), false);
        // Three trees stand; the arm sets out and gets stuck among them.
        for (int i = 0; i < 3; i++) {
            level.setBlock(farm.plots().get(i), Blocks.STRIPPED_OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(farm.plots().get(i).above(), Blocks.STRIPPED_OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        }
        TestHost.tick(20);
        BlockPos stuck = p.carriageHome().south(3);
        moveCarriage(level, p.carriageHome(), stuck);
        TestHost.tick(1460);
        assertEquals(3, farm.treesInTheWay().size());

        // Preparing to chop, the lumberjack goes to the farm instead and fells the trees.
        Lumberjack ai = lumberjack(colony, farm.getPosition());
        assertEquals(TreeFarmTender.State.TEND_TREE_FARM, ai.prepare());
        assertNull(ai.prepare());
        ai.runErrand();
        assertTrue(farm.plots().stream().noneMatch(t -> level.getBlockState(t).is(BlockTags.LOGS)
                || level.getBlockState(t.above()).is(BlockTags.LOGS)));
        assertTrue(farm.treesInTheWay().isEmpty());

        // With the arm home again, a later look finds the plots to plant, and the hut's saplings.
        moveCarriage(level, stuck, p.carriageHome());
        TestHost.tick(400);
        assertEquals(CycleState.IDLE, farm.state());
        assertEquals(TreeFarmTender.State.TEND_TREE_FARM, ai.prepare());
        ai.runErrand();
        assertTrue(farm.plots().stream().allMatch(t -> level.getBlockState(t).is(Blocks.OAK_SAPLING)));
        assertTrue(farm.getItemHandlerCap().getStackInSlot(0).isEmpty());
        assertTrue(farm.plotsToPlant().isEmpty());
    }

    @Test
    void onlyLevelOneFarmsWithSaplingsAtHandAreDue() {
        IColony colony = TestHost.colony();
        BuildingTreeFarm farm = treeFarm(colony, 1);
        Lumberjack ai = lumberjack(colony, farm.getPosition());
        // Empty plots but no allowed sapling anywhere: not due.
        ai.cc$worker().getInventoryCitizen().insertItem(0, new ItemStack(Items.BIRCH_SAPLING, 4), false);
        assertFalse(new TreeFarmTender().wantsToGo(ai, 0));
        // The worker carries one: due, but only once per look interval.
        ai.cc$worker().getInventoryCitizen().insertItem(1, new ItemStack(Items.OAK_SAPLING, 4), false);
        TreeFarmTender tender = new TreeFarmTender();
        assertTrue(tender.wantsToGo(ai, 0));
        assertFalse(tender.wantsToGo(ai, TreeFarmTender.LOOK_EVERY - 1));
        assertTrue(tender.wantsToGo(ai, TreeFarmTender.LOOK_EVERY));
        // Switched off in the config: never due.
        Config.AI_LUMBERJACK_TENDS_TREE_FARM.set(false);
        try {
            assertFalse(new TreeFarmTender().wantsToGo(ai, 0));
        } finally {
            Config.AI_LUMBERJACK_TENDS_TREE_FARM.set(true);
        }

        // From level 2 the deployers replant: the lumberjack leaves that farm alone, trees and all.
        IColony other = TestHost.colony();
        BuildingTreeFarm big = treeFarm(other, 2);
        FarmPositions p = FarmPositions.trees(2, big.getPosition(), RotationMirror.NONE);
        ServerLevel level = TestHost.level();
        ((KineticBlockEntity) level.getBlockEntity(p.driveGearbox())).setSpeed(16);
        big.plots().subList(0, 9).forEach(t -> level.setBlock(t, Blocks.STRIPPED_OAK_LOG.defaultBlockState(), 3));
        big.getItemHandlerCap().insertItem(0, new ItemStack(Items.OAK_SAPLING, 4), false);
        TestHost.tick(20);
        moveCarriage(level, p.carriageHome(), p.carriageHome().south(3));
        TestHost.tick(2180);
        assertEquals(9, big.treesInTheWay().size());
        assertFalse(new TreeFarmTender().wantsToGo(lumberjack(other, big.getPosition()), 0));
    }

    @Test
    void aWorkerStandingStillMinesTheLeavesAroundIt() {
        ServerLevel level = TestHost.level();
        IColony colony = TestHost.colony();
        BlockPos at = colony.getCenter().above();
        Block leaves = FarmRulesTest.leaves();
        level.setBlock(at.above(2), leaves.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(at.above().east(), leaves.defaultBlockState(), Block.UPDATE_ALL);
        Lumberjack ai = lumberjack(colony, at);

        // Arriving starts the clock; 199 ticks later it is not long enough yet.
        assertFalse(ai.tryUnstuck());
        TestHost.tick(199);
        assertFalse(ai.tryUnstuck());
        TestHost.tick(1);
        assertTrue(ai.tryUnstuck());
        assertTrue(level.getBlockState(at.above().east()).isAir());
        assertTrue(level.getBlockState(at.above(2)).is(leaves));
        assertTrue(ai.tryUnstuck());
        assertTrue(level.getBlockState(at.above(2)).isAir());
        // Nothing left to cut: the normal handling runs.
        assertFalse(ai.tryUnstuck());
    }
}
