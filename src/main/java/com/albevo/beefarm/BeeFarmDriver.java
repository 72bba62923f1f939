/*
 * Runs one step of a placed honey farm against the world and sums it up in a Reading: it first
 * starts the windmill or steps the power plant, then checks the pump's rotation, walks every hive
 * to count full hives and bees while optionally settling new bees, and finally reads the honey
 * tank. All positions come from a BeeFarmPositions; the class holds no state, so each call
 * reflects the world as it stands at that moment.
 */
package com.albevo.beefarm;

import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.WindmillStarter;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Drives the honey farm's machinery one step at a time: windmill or power plant, pump rotation,
 * hive occupancy and the honey tank's contents.
 */
public final class BeeFarmDriver {

    /** Bees each hive is topped up to when settling bees. */
    public static final int BEES_PER_HIVE = 3;

    /** What the machinery saw this step. */
    public record Reading(int honeyMb, int capacityMb, boolean rotation, int fullHives, int bees,
            PowerPlant.Status power) {
        /**
         * A reading with no honey, capacity, rotation, full hives or bees, and power status OK.
         */
        public static final Reading NONE = new Reading(0, 0, false, 0, 0, PowerPlant.Status.OK);
    }

    private BeeFarmDriver() {}

    /**
     * One step of the machinery.
     *
     * @param settleBees add a bee to every hive that holds fewer than {@link #BEES_PER_HIVE} bees
     *     (inside or out) and is not full
     */
    public static Reading step(ServerLevel level, BeeFarmPositions p, IItemHandler building,
            boolean settleBees, Predicate<ItemStack> fuel) {
        // Only level 1 farms have a bearing; every other level leaves it null.
        if (p.windmillBearing() != null) {
            WindmillStarter.assemble(level, p.windmillBearing());
        }
        // At level 1 the old sail list is empty.
        PowerPlant.clearOldSails(level, p.oldSails());
        PowerPlant.Status power = PowerPlant.step(level, p.power(), building, fuel);
        // Rotation counts only if the pump cell holds a kinetic block entity that is turning and
        // not overstressed; a missing or different block entity reads as not rotating.
        boolean rotating = level.getBlockEntity(p.pump()) instanceof KineticBlockEntity km
                && km.getSpeed() != 0
                && !km.isOverStressed();

        int fullHives = 0;
        int bees = 0;
        // Search box for bees: the farm bounds grown by 32 blocks on every side, shared by all
        // hives.
        AABB around = new AABB(p.min()).minmax(new AABB(p.max())).inflate(32);
        for (BlockPos hive : p.hives()) {
            BlockState state = level.getBlockState(hive);
            // Cells without a beehive block entity add nothing to either count.
            if (!(level.getBlockEntity(hive) instanceof BeehiveBlockEntity beehive)) {
                continue;
            }
            // Honey level 5 or more counts as a full hive.
            if (state.hasProperty(BeehiveBlock.HONEY_LEVEL)
                    && state.getValue(BeehiveBlock.HONEY_LEVEL) >= 5) {
                fullHives++;
            }
            // Bees inside the hive plus bees nearby that call it home.
            int here = beehive.getOccupantCount()
                    + level.getEntitiesOfClass(Bee.class, around, b -> hive.equals(b.getHivePos())).size();
            // At most one bee is added per hive per step, so a hive with one bee reaches three
            // only after two steps with settleBees set.
            if (settleBees && here < BEES_PER_HIVE && !beehive.isFull()) {
                beehive.storeBee(net.minecraft.world.level.block.entity.BeehiveBlockEntity.Occupant.create(0));
                here++;
            }
            bees += here;
        }

        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, p.tank(), null);
        // Only the first tank slot is read; a missing handler or one with no tanks gives 0 honey
        // and 0 capacity.
        int honey = tank != null && tank.getTanks() != 0 ? tank.getFluidInTank(0).getAmount() : 0;
        int capacity = tank != null && tank.getTanks() != 0 ? tank.getTankCapacity(0) : 0;
        return new Reading(honey, capacity, rotating, fullHives, bees, power);
    }
}
