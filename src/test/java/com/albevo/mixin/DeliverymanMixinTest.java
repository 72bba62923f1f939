/*
 * Job 34: deliveryman changes, run on a courier AI with EntityAIWorkDeliverymanMixin merged in (its
 * hooks called where the mixin puts them). A courier whose pack animal follows him unpacks the
 * delivery's items from its chest at the start of deliver, goes straight on to the next task when the
 * step ends, and empties the chest into the warehouse after dumping. Then the quick-next choice for each
 * kind of task and its guards, and the construction-first score.
 */
package com.albevo.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.albevo.Config;
import com.albevo.TestHost;
import com.albevo.ai.BuilderPickupTest;
import com.albevo.coop.MaterialShare;
import com.albevo.courier.CourierPriority;
import com.albevo.horse.PackCargo;
import com.albevo.horse.PackTravel;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingDeliveryman;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class DeliverymanMixinTest {

    /** The courier AI with the mixin merged in. */
    private static final class CourierAI extends EntityAIWorkDeliverymanMixin {
        CourierAI(final JobDeliveryman job) {
            super(job);
        }

        @Override
        public Class<BuildingDeliveryman> getExpectedBuildingClass() {
            return BuildingDeliveryman.class;
        }

        /**
         * Runs the hooks the mixin puts at one point of a step, as the applied mixin runs them: in the
         * order they are declared, and none after a hook that changed the answer. Returns the answer.
         */
        IAIState at(final IAIState answer, final String... hooks) throws Exception {
            final List<String> declared = new ArrayList<>();
            try (InputStream in = EntityAIWorkDeliverymanMixin.class.getResourceAsStream("EntityAIWorkDeliverymanMixin.class")) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                        declared.add(name);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
            final CallbackInfoReturnable<IAIState> cir = new CallbackInfoReturnable<>("step", true, answer);
            for (final String hook : Arrays.stream(hooks).sorted(Comparator.comparingInt(declared::indexOf)).toList()) {
                final Method m = EntityAIWorkDeliverymanMixin.class.getDeclaredMethod(hook, CallbackInfoReturnable.class);
                m.setAccessible(true);
                m.invoke(this, cir);
                if (cir.isCancelled()) {
                    break;
                }
            }
            return cir.getReturnValue();
        }
    }

    private static IToken<?> deliver(final IColony colony, final IBuilding from, final IBuilding to, final ItemStack stack) {
        return colony.getRequestManager().createRequest(from, new Delivery(from.getLocation(), to.getLocation(), stack, 1));
    }

    @Test
    void courierUnpacksHisAnimalGoesStraightOnAndUnloadsAtTheWarehouse() throws Exception {
        final IColony colony = TestHost.colony();
        final IBuilding warehouse = ModBuildings.wareHouse.get().createBuilding(colony, colony.getCenter(), 1, RotationMirror.NONE, true);
        final IBuilding site = ModBuildings.builder.get().createBuilding(colony, colony.getCenter().east(30), 1, RotationMirror.NONE, true);
        final IBuilding office = ModBuildings.deliveryman.get().createBuilding(colony, colony.getCenter().east(5), 1, RotationMirror.NONE, true);
        final ICitizenData data = TestHost.citizen(colony, colony.getCenter().east(3));
        data.setWorkBuilding(office);
        final JobDeliveryman job = new JobDeliveryman(data);
        data.setJob(job);
        final EntityCitizen courier = (EntityCitizen) data.getEntity().orElseThrow();
        final BuilderPickupTest.PackDonkey donkey = new BuilderPickupTest.PackDonkey(colony.getWorld());
        donkey.setTamed(true);
        PackCargo.fitChest(donkey);
        donkey.getPersistentData().putUUID(PackTravel.WITH_TAG, courier.getUUID());
        donkey.setPos(courier.getX() + 1, courier.getY(), courier.getZ());
        colony.getWorld().addFreshEntity(donkey);
        TestHost.tick(20);
        final IItemHandler chest = PackTravel.nearbyChest(courier);
        chest.insertItem(0, new ItemStack(Items.COBBLESTONE, 12), false);
        chest.insertItem(1, new ItemStack(Items.GRAVEL, 5), false);

        final IToken<?> first = deliver(colony, warehouse, site, new ItemStack(Items.COBBLESTONE, 12));
        final IToken<?> second = deliver(colony, warehouse, site, new ItemStack(Items.ANDESITE, 4));
        job.addRequest(first);
        job.addRequest(second);
        final CourierAI ai = new CourierAI(job);

        // Head of deliver: the cobblestone for this destination comes out of the chest, the gravel stays.
        ai.at(AIWorkerState.DELIVERY, "cc$rememberStepTask", "cc$unpackForDelivery", "cc$rememberFactory");
        assertEquals(12, MaterialShare.count(data.getInventory(), new ItemStack(Items.COBBLESTONE)));
        assertEquals(5, MaterialShare.count(chest, new ItemStack(Items.GRAVEL)));
        // The step hands the cobblestone over and ends; the next delivery is taken up at once.
        data.getInventory().extractItem(0, 12, false);
        job.finishRequest(first);
        assertEquals(AIWorkerState.PREPARE_DELIVERY,
                ai.at(AIWorkerState.START_WORKING, "cc$quickNextTask", "cc$pickUpFactoryOutput"));

        // After a dump near the warehouse the chest is emptied into it, and the next task is taken up.
        assertEquals(AIWorkerState.PREPARE_DELIVERY, ai.at(AIWorkerState.START_WORKING, "cc$dumpPack", "cc$quickNextTask"));
        assertEquals(5, MaterialShare.count(warehouse.getItemHandlerCap(), new ItemStack(Items.GRAVEL)));
        assertEquals(0, MaterialShare.count(chest, new ItemStack(Items.GRAVEL)));
    }

    @Test
    void quickNextPicksTheStateForTheNewTaskOnly() throws Exception {
        final IColony colony = TestHost.colony();
        final IBuilding warehouse = ModBuildings.wareHouse.get().createBuilding(colony, colony.getCenter(), 1, RotationMirror.NONE, true);
        final ICitizenData data = TestHost.citizen(colony, colony.getCenter().east(3));
        final JobDeliveryman job = new JobDeliveryman(data);
        final CourierAI ai = new CourierAI(job);
        final IToken<?> delivery = deliver(colony, warehouse, warehouse, new ItemStack(Items.ANDESITE, 4));
        final IToken<?> pickup = colony.getRequestManager().createRequest(warehouse, new Pickup(1));

        // No task: the step's answer stands.
        assertEquals(AIWorkerState.START_WORKING, ai.at(AIWorkerState.START_WORKING, "cc$quickNextTask"));
        job.addRequest(delivery);
        // A new delivery with something still in the bag goes dumping first.
        data.getInventory().insertItem(0, new ItemStack(Items.GRAVEL, 1), false);
        assertEquals(AIWorkerState.DUMPING, ai.at(AIWorkerState.START_WORKING, "cc$quickNextTask"));
        // The task the step began with is not new; a step that didn't end is left alone.
        assertEquals(AIWorkerState.START_WORKING, ai.at(AIWorkerState.START_WORKING, "cc$rememberStepTask", "cc$quickNextTask"));
        assertEquals(AIWorkerState.DELIVERY, ai.at(AIWorkerState.DELIVERY, "cc$quickNextTask"));
        job.finishRequest(delivery);
        job.addRequest(pickup);
        assertEquals(AIWorkerState.PICKUP, ai.at(AIWorkerState.START_WORKING, "cc$quickNextTask"));
        Config.AI_COURIER_QUICK_NEXT.set(false);
        try {
            assertEquals(AIWorkerState.START_WORKING, ai.at(AIWorkerState.START_WORKING, "cc$quickNextTask"));
        } finally {
            Config.AI_COURIER_QUICK_NEXT.set(true);
        }

        // Construction first: only a delivery to a builder's hut with a running order gets the bonus.
        assertEquals(620, CourierPriority.score(120, true, true));
        assertEquals(120, CourierPriority.score(120, true, false));
        assertEquals(120, CourierPriority.score(120, false, true));
    }
}
