/*
 * Job 22: the factory courier. End to end, a cobble factory's request is taken by the office's
 * resolver and carried from the office stock by the courier AI. Then the ledger and its keep rule,
 * the resolver's shortfall, cancel and decline paths, the colony tick's adoption, stale drop and
 * hand-back, factory pickups, the carry plan and the job's level-up speed.
 */
package com.albevo.courier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.TestHost;
import com.albevo.building.BuildingCobbleFactory;
import com.albevo.building.BuildingFactoryCourier;
import com.albevo.building.BuildingFactoryCourier.Carry;
import com.albevo.building.ModBuildingsCC;
import com.albevo.job.ModJobsCC;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.modules.DeliverymanAssignmentModule;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.colony.requestsystem.management.StandardRequestManager;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Tuple;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.Test;

/**
 * Each test builds its own site on the shared test host and checks the office's carry ledger, its
 * request resolver, the colony tick and the courier job through their visible results: request
 * states, ledger contents and item counts in the two buildings.
 */
class FactoryCourierTest {

    /**
     * Bundles the four objects a test works with, so the helpers below can reach the colony's
     * request manager and file requests from the factory.
     */
    private record Site(IColony colony, BuildingFactoryCourier office, ICitizenData courier, BuildingCobbleFactory factory) {
        /**
         * The cast lets tests look requests up by token, change their state and read the assigned
         * resolver, which the tests below rely on.
         */
        StandardRequestManager requests() {
            return (StandardRequestManager) colony.getRequestManager();
        }

        /**
         * Files a Stack request from the factory with minimum and count both equal to count, so 16
         * asks for exactly 16, and returns its token.
         */
        IToken<?> ask(Item item, int count) {
            return factory.createRequest(new Stack(new ItemStack(item), count, count), false);
        }
    }

    /** An office at the colony centre, a cobble factory three blocks east, a citizen between them. */
    private static Site site(boolean staffed) {
        TestHost.server();
        IColony colony = TestHost.colony();
        BlockPos c = colony.getCenter();
        BuildingFactoryCourier office = TestHost.building(colony, ModBuildingsCC.FACTORY_COURIER, c, 1, RotationMirror.NONE);
        ICitizenData courier = TestHost.citizen(colony, c.east());
        // Only a staffed office has a courier assigned, a work building set and a job produced;
        // site(false) leaves the office with nobody, which the ledger and pickup tests use to
        // drive it by hand.
        if (staffed) {
            office.getFirstModuleOccurance(DeliverymanAssignmentModule.class).assignCitizen(courier);
            courier.setWorkBuilding(office);
            courier.setJob((AbstractJob<?, ?>) ModJobsCC.FACTORY_COURIER.get().produceJob(courier));
        }
        BuildingCobbleFactory factory = TestHost.building(colony, ModBuildingsCC.COBBLE_FACTORY, c.east(3), 1, RotationMirror.NONE);
        return new Site(colony, office, courier, factory);
    }

    /**
     * Inserts straight into the building's item handler with simulate false, so the stock is
     * really added before the test goes on.
     */
    private static void put(IBuilding b, Item item, int n) {
        ItemHandlerHelper.insertItemStacked(b.getItemHandlerCap(), new ItemStack(item, n), false);
    }

    /**
     * Sums every slot holding the item, so stock split across slots is counted once in total, e.g.
     * slots of 10 and 6 give 16.
     */
    private static int count(IItemHandler inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            n += inv.getStackInSlot(i).is(item) ? inv.getStackInSlot(i).getCount() : 0;
        }
        return n;
    }

    @Test
    void courierCarriesOfficeStockToTheRequestingFactory() {
        Site s = site(true);
        // The factory's worker keeps what it asked for, so the courier does not take it back.
        s.factory.getRequiredItemsAndAmount().put(st -> st.is(Items.COPPER_INGOT), new Tuple<>(64, false));
        // The office holds 20 and the factory asks for 16, so after delivery 4 should stay behind.
        put(s.office, Items.COPPER_INGOT, 20);

        IToken<?> token = s.ask(Items.COPPER_INGOT, 16);
        IRequest<?> request = s.requests().getRequestForToken(token);
        // The carry exists as soon as the request is made, before any tick, pointing at the
        // factory with the full 16.
        assertEquals(List.of(new Carry(token, s.factory.getPosition(), 16)), s.office.carries());

        // After the ticks the request is resolved with one 16-item delivery, the stock has moved
        // (20 − 16 = 4 left in the office) and the finished carry is gone from the ledger.
        TestHost.tick(80);
        assertEquals(RequestState.RESOLVED, request.getState());
        assertEquals(16, request.getDeliveries().get(0).getCount());
        assertEquals(16, count(s.factory.getItemHandlerCap(), Items.COPPER_INGOT));
        assertEquals(4, count(s.office.getItemHandlerCap(), Items.COPPER_INGOT));
        assertTrue(s.office.carries().isEmpty());
    }

    @Test
    void ledgerKeepsOneCarryPerRequestClaimsStockAndSurvivesNbt() throws Throwable {
        Site s = site(false);
        IToken<?> a = s.ask(Items.COPPER_INGOT, 12);
        IToken<?> b = s.ask(Items.COPPER_INGOT, 30);
        BlockPos at = s.factory.getPosition();
        // a starts pending and b ready. The fourth Carry field is true while a carry still waits
        // for stock, as the shortfall test shows.
        s.office.addPending(a, at, 12);
        s.office.addCarry(b, at, 30);
        // ready keeps an existing carry's target and count, in place.
        s.office.ready(a, at.north(), 5);
        // Carrying 10 of b's 30 leaves 20 still owed.
        s.office.carried(b, 10);
        assertEquals(List.of(new Carry(a, at, 12, false), new Carry(b, at, 20, false)), s.office.carries());

        put(s.office, Items.COPPER_INGOT, 40);
        put(s.office, Items.FLINT, 5);
        // 40 copper in stock minus the 12 and 20 claimed by carries leaves 8; the flint does not
        // match the predicate.
        assertEquals(8, s.office.available(st -> st.is(Items.COPPER_INGOT)));
        // Carrying more than is owed brings the count down to 0, not below.
        s.office.carried(b, 50);
        assertEquals(0, s.office.carries().get(1).count());
        assertEquals(0, s.office.available(st -> st.is(Items.GRAVEL)));

        // The keep rule holds back stock a carry asks for, and only that.
        assertEquals(0, EntityAIWorkDeliveryman.workerRequiresItem(s.office, new ItemStack(Items.COPPER_INGOT, 40), new ArrayList<>()));
        // Copper is held back while carries ask for it, so 0 is returned; flint, which no carry
        // asks for, comes back in full (5).
        assertEquals(5, EntityAIWorkDeliveryman.workerRequiresItem(s.office, new ItemStack(Items.FLINT, 5), new ArrayList<>()));

        BuildingFactoryCourier loaded = new BuildingFactoryCourier(s.colony, s.office.getPosition());
        // The loaded ledger already holds a different carry; after deserializing it must equal the
        // saved one, so loading replaces what was there rather than adding to it.
        loaded.addCarry(b, at.south(), 99);
        loaded.deserializeNBT(TestHost.level().registryAccess(), s.office.serializeNBT(TestHost.level().registryAccess()));
        assertEquals(s.office.carries(), loaded.carries());

        // The office's resolver is saved and synced through its factory.
        StandardFactoryController c = StandardFactoryController.getInstance();
        OfficeResolver r = new OfficeResolver(s.office.getLocation(), c.getNewInstance(TypeConstants.ITOKEN));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), TestHost.level().registryAccess());
        // The resolver is round-tripped both through a byte buffer and through a tag, and each
        // copy must keep the same id and location.
        c.serialize(buf, r);
        for (OfficeResolver back : List.<OfficeResolver>of(c.deserialize(buf), c.deserializeTag(null, c.serializeTag(null, r)))) {
            assertEquals(List.of(r.getId(), r.getLocation()), List.of(back.getId(), back.getLocation()));
        }
    }

    @Test
    void resolverOrdersTheShortfallAndFollowsTheRequest() {
        Site s = site(true);
        // Stock 10 against a request of 40 leaves a shortfall of 30, which becomes a child request
        // while the parent is in progress and the carry is pending.
        put(s.office, Items.COPPER_INGOT, 10);
        IToken<?> token = s.ask(Items.COPPER_INGOT, 40);
        IRequest<?> request = s.requests().getRequestForToken(token);
        assertEquals(RequestState.IN_PROGRESS, request.getState());
        assertEquals(List.of(new Carry(token, s.factory.getPosition(), 40, true)), s.office.carries());
        IToken<?> child = request.getChildren().iterator().next();
        assertEquals(30, ((Stack) s.requests().getRequestForToken(child).getRequest()).getCount());

        // The shortfall arrives: the carry turns ready with its full count.
        s.requests().updateRequestState(child, RequestState.RESOLVED);
        assertEquals(List.of(new Carry(token, s.factory.getPosition(), 40, false)), s.office.carries());

        // Cancelling the parent request removes its carry from the ledger.
        s.requests().updateRequestState(token, RequestState.CANCELLED);
        assertTrue(s.office.carries().isEmpty());

        // Requests from a non-factory are declined.
        IBuilding other = TestHost.building(s.colony, ModBuildingsCC.FACTORY_COURIER, s.office.getPosition().west(5), 1, RotationMirror.NONE);
        IToken<?> own = other.createRequest(new Stack(new ItemStack(Items.FLINT), 4, 4), false);
        assertEquals(RequestState.CREATED, s.requests().getRequestForToken(own).getState());
    }

    @Test
    void colonyTickAdoptsDropsStaleAndHandsBackWhenOffDuty() {
        Site s = site(true);
        IToken<?> kept = s.ask(Items.COPPER_INGOT, 40);
        IToken<?> lost = s.ask(Items.FLINT, 8);
        // A carry lost from the ledger is adopted again as pending with the full count.
        s.office.removeCarry(kept);
        s.office.removeCarry(lost);
        s.requests().updateRequestState(lost, RequestState.CANCELLED);
        s.office.addCarry(lost, s.factory.getPosition(), 8);
        s.office.onColonyTick(s.colony);
        assertEquals(List.of(new Carry(kept, s.factory.getPosition(), 40, true)), s.office.carries());

        // The courier leaves: every carry goes back to the request manager.
        s.office.getFirstModuleOccurance(DeliverymanAssignmentModule.class).removeCitizen(s.courier);
        s.office.onColonyTick(s.colony);
        assertTrue(s.office.carries().isEmpty());
        assertEquals(RequestState.CREATED, s.requests().getRequestForToken(kept).getState());
        assertNull(s.requests().getAssignedResolver(kept));
    }

    @Test
    void factoriesAskForPickupsThroughTheOfficeOnlyWhileItIsOnDuty() {
        Site idle = site(false);
        // With no courier, the factory's pickup becomes an ordinary PICKUP request and nothing
        // joins the office's waiting set.
        FactoryCouriers.requestPickup(idle.factory);
        assertFalse(idle.factory.getOpenRequestsOfType(-1, TypeConstants.PICKUP).isEmpty());
        assertTrue(FactoryCouriers.waitingForPickup(idle.colony).isEmpty());

        Site s = site(true);
        put(s.factory, Items.COBBLESTONE, 10);
        // With a courier on duty, no PICKUP request is opened.
        FactoryCouriers.requestPickup(s.factory);
        // A position that is no factory is dropped from the waiting set.
        FactoryCouriers.waitingForPickup(s.colony).add(s.office.getPosition());
        assertTrue(s.factory.getOpenRequestsOfType(-1, TypeConstants.PICKUP).isEmpty());

        // After the ticks the waiting set is empty and all 10 cobblestone have moved from the
        // factory to the office.
        TestHost.tick(80);
        assertTrue(FactoryCouriers.waitingForPickup(s.colony).isEmpty());
        assertEquals(0, count(s.factory.getItemHandlerCap(), Items.COBBLESTONE));
        assertEquals(10, count(s.office.getItemHandlerCap(), Items.COBBLESTONE));
    }

    @Test
    void carryPlanSizesBatchesAndFinishesCarries() {
        // Pending carries wait for a full part (or all that is left), then take all they can.
        assertEquals(0, CarryPlan.take(50, true, 20, 1));
        assertEquals(40, CarryPlan.take(50, true, 40, 1));
        assertEquals(10, CarryPlan.take(10, true, 10, 1));
        // Bounded carries wait for the minimum (or all that is left).
        assertEquals(0, CarryPlan.take(10, false, 3, 4));
        assertEquals(10, CarryPlan.take(10, false, 64, 4));
        assertEquals(2, CarryPlan.take(2, false, 2, 4));
        assertEquals(0, CarryPlan.take(0, false, 64, 1));
        // A carry is done only at count 0 and not pending; a pending carry at 0 still waits.
        assertTrue(CarryPlan.done(0, false));
        assertFalse(CarryPlan.done(0, true));
        assertFalse(CarryPlan.done(3, false));
    }

    @Test
    void levelUpAddsSpeedFromThePrimarySkill() {
        Site s = site(true);
        // Agility 20 before two level-ups should add 0.06 to movement speed in total, compared
        // with a 1e-9 tolerance.
        s.courier.getCitizenSkillHandler().setLevel(Skill.Agility, 20);
        var entity = s.courier.getEntity().orElseThrow();
        double base = entity.getAttributeValue(Attributes.MOVEMENT_SPEED);
        s.courier.getJob().onLevelUp();
        s.courier.getJob().onLevelUp();
        assertEquals(base + 0.06, entity.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }
}
