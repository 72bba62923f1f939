/*
 * Job 35: the nether worker brings lava home. The three hooks of EntityAIWorkNetherMixin run on a
 * nether worker's AI (the mixin class stands in for the target, as it would be merged into it): deciding
 * asks once for the configured number of empty buckets, leaving takes them from the hut into the bag,
 * returning fills them with lava. Then NetherLava's edge rules: only what fits is taken, buckets with
 * components don't count, and a fill that finds no room gives the empty bucket back.
 */
package com.albevo.nether;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.albevo.Config;
import com.albevo.TestHost;
import com.albevo.coop.MaterialShare;
import com.albevo.mixin.EntityAIWorkNetherMixin;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingNetherWorker;
import com.minecolonies.core.colony.jobs.JobNetherWorker;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class NetherLavaTest {

    /** The nether worker's AI with the mixin's hooks in it. */
    private static final class NetherAI extends EntityAIWorkNetherMixin {
        NetherAI(final JobNetherWorker job) {
            super(job);
        }

        @Override
        public Class<BuildingNetherWorker> getExpectedBuildingClass() {
            return BuildingNetherWorker.class;
        }

        void hook(final String name) throws Exception {
            final Method m = EntityAIWorkNetherMixin.class.getDeclaredMethod(name, CallbackInfoReturnable.class);
            m.setAccessible(true);
            m.invoke(this, new CallbackInfoReturnable<>(name, true));
        }
    }

    @Test
    void workerAsksForBucketsTakesThemAlongAndBringsLavaBack() throws Exception {
        final IColony colony = TestHost.colony();
        final BuildingNetherWorker hut = (BuildingNetherWorker) ModBuildings.netherWorker.get()
                .createBuilding(colony, colony.getCenter(), 1, RotationMirror.NONE, true);
        final ICitizenData citizen = TestHost.citizen(colony, colony.getCenter().east(2));
        citizen.setWorkBuilding(hut);
        hut.assignCitizen(citizen);
        final NetherAI ai = new NetherAI(new JobNetherWorker(citizen));
        final int wanted = Config.NETHER_LAVA_BUCKETS.get();

        ai.hook("cc$askForBuckets");
        ai.hook("cc$askForBuckets");
        final List<IRequest<?>> asked = hut.getOpenRequestsOfType(citizen.getId(), TypeToken.of(Stack.class));
        assertEquals(1, asked.size());
        assertTrue(((Stack) asked.get(0).getRequest()).getStack().is(Items.BUCKET));
        assertEquals(wanted, ((Stack) asked.get(0).getRequest()).getCount());

        // The courier brought more than asked; only the configured number goes along.
        hut.getItemHandlerCap().insertItem(0, new ItemStack(Items.BUCKET, 16), false);
        hut.getItemHandlerCap().insertItem(1, new ItemStack(Items.BUCKET, 10), false);
        ai.hook("cc$takeBuckets");
        assertEquals(wanted, MaterialShare.count(citizen.getInventory(), new ItemStack(Items.BUCKET)));
        assertEquals(26 - wanted, MaterialShare.count(hut.getItemHandlerCap(), new ItemStack(Items.BUCKET)));

        ai.hook("cc$fillBuckets");
        assertEquals(wanted, MaterialShare.count(citizen.getInventory(), new ItemStack(Items.LAVA_BUCKET)));
        assertEquals(0, MaterialShare.count(citizen.getInventory(), new ItemStack(Items.BUCKET)));
    }

    @Test
    void onlyPlainBucketsThatFitAreTaken() {
        final ItemStackHandler hut = new ItemStackHandler(2);
        final ItemStack marked = new ItemStack(Items.BUCKET, 4);
        marked.set(DataComponents.FOOD, "odd");
        hut.setStackInSlot(0, marked);
        hut.setStackInSlot(1, new ItemStack(Items.BUCKET, 16));
        final ItemStackHandler bag = new ItemStackHandler(1);
        bag.setStackInSlot(0, new ItemStack(Items.BUCKET, 13));
        // 16 in the slot, at most 5, room for 3: three move, the rest stays in the hut.
        assertEquals(3, NetherLava.takeAlong(hut, bag, 5));
        assertEquals(13, hut.getStackInSlot(1).getCount());
        assertEquals(4, hut.getStackInSlot(0).getCount());
        assertEquals(16, bag.getStackInSlot(0).getCount());
    }

    @Test
    void fillWithoutRoomForLavaLeavesTheBagAsItWas() {
        final ItemStackHandler bag = new ItemStackHandler(2);
        bag.setStackInSlot(0, new ItemStack(Items.BUCKET, 3));
        bag.setStackInSlot(1, new ItemStack(Items.APPLE, 5));
        assertEquals(0, NetherLava.fill(bag, 3));
        assertEquals(3, bag.getStackInSlot(0).getCount());
        // The last empty bucket frees its own slot for the lava.
        bag.setStackInSlot(0, new ItemStack(Items.BUCKET, 1));
        assertEquals(1, NetherLava.fill(bag, 3));
        assertTrue(bag.getStackInSlot(0).is(Items.LAVA_BUCKET));
    }
}
