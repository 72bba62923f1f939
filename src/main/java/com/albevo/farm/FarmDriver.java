/*
 * Runs one step of a Create farm against the world. It keeps the drive going (windmill at level
 * 1; old sails, engine direction and the power plant above), counts the ripe crop spots, unloads
 * the arm's chest into the racks while the arm is home, advances the HarvestCycle with what it saw
 * and finally sets the machine for the new state: the controller disengages the clutch while the
 * arm rests, and the gearshift is powered for the trip back (the other way round in a mirrored
 * building). The drive and unloading helpers are shared with TreeFarmDriver.
 */
package com.albevo.farm;

import com.albevo.block.FactoryControllerBlock;
import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.layout.FarmLayout;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.GearshiftBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Steps a Create farm: drive upkeep, ripeness probe, unloading and the arm's cycle. */
public final class FarmDriver {

    /** Expected arm speed: one block a second at the speeds the farm drives give. */
    static final int TICKS_PER_BLOCK = 20;

    /** The power plant's status from the last step, read back by the hut for its problems. */
    public static final class PowerOut {
        public PowerPlant.Status status = PowerPlant.Status.OK;
    }

    private FarmDriver() {}

    /** How long one trip over a level's field may take before the arm counts as stalled. */
    public static int travelTimeoutTicks(int level, double factor) {
        // For example, level 1 (8 blocks) at factor 3.0 allows 480 ticks.
        return (int) Math.ceil(FarmLayout.length(level) * TICKS_PER_BLOCK * factor);
    }

    /**
     * One step of the farm.
     *
     * @param building the hut's inventory, the power plant's fuel source
     * @param out      receives the power plant's status
     */
    public static ProbeReading step(ServerLevel level, FarmPositions p, HarvestCycle c, boolean enabled, long now,
                                    IItemHandler building, Predicate<ItemStack> fuel, PowerOut out) {
        boolean powered = sustain(level, p, building, fuel, out);
        int ripe = 0;
        for (BlockPos pos : p.crops()) {
            if (ripe(level.getBlockState(pos))) ripe++;
        }
        boolean home = carriageAt(level, p.carriageHome());
        // The chest is a block only while the arm is home; what the racks cannot take stays in it.
        boolean full = home && unload(level, p.chest(), handlers(level, p.racks()), s -> true);
        ProbeReading r = new ProbeReading(p.crops().size(), ripe, powered, home);
        c.step(now, enabled, r.ripeFraction(), home, carriageAt(level, p.carriageFar()), powered, full);
        drive(level, p, c);
        return r;
    }

    /** Keeps the drive going; true when the drive gearbox turns and is not overstressed. */
    static boolean sustain(ServerLevel level, FarmPositions p, IItemHandler building, Predicate<ItemStack> fuel,
                           PowerOut out) {
        if (p.windmillBearing() != null) WindmillStarter.assemble(level, p.windmillBearing(), p.rotationMirror());
        PowerPlant.clearOldSails(level, p.oldSails());
        PowerPlant.alignEngine(level, p.power(), p.rotationMirror().isMirrored());
        out.status = PowerPlant.step(level, p.power(), building, fuel);
        return level.getBlockEntity(p.driveGearbox()) instanceof KineticBlockEntity k
                && k.getSpeed() != 0 && !k.isOverStressed();
    }

    /** Clutch through the controller, direction through the gearshift. */
    static void drive(ServerLevel level, FarmPositions p, HarvestCycle c) {
        // A powered controller disengages the clutch next to it.
        FactoryControllerBlock.setPowered(level, p.controller(), !c.moving());
        boolean wanted = (c.state() == CycleState.RETURNING) != p.rotationMirror().isMirrored();
        BlockState now = level.getBlockState(p.gearshift());
        if (now.hasProperty(BlockStateProperties.POWERED) && now.getValue(BlockStateProperties.POWERED) != wanted
                && now.getBlock() instanceof GearshiftBlock gearshift) {
            // Detached first so the network picks up the new direction.
            gearshift.detachKinetics(level, p.gearshift(), true);
            level.setBlock(p.gearshift(), now.setValue(BlockStateProperties.POWERED, wanted), Block.UPDATE_CLIENTS);
        }
    }

    static boolean carriageAt(ServerLevel level, BlockPos pos) {
        return AllBlocks.GANTRY_CARRIAGE.has(level.getBlockState(pos));
    }

    /** Fully grown: a crop at its last age, or a berry bush with berries. */
    static boolean ripe(BlockState s) {
        if (s.getBlock() instanceof CropBlock crop) return crop.isMaxAge(s);
        return s.hasProperty(BlockStateProperties.AGE_3) && s.getValue(BlockStateProperties.AGE_3) >= 3;
    }

    /** The item handlers at the positions; positions without one are skipped. */
    static List<IItemHandler> handlers(ServerLevel level, List<BlockPos> positions) {
        List<IItemHandler> out = new ArrayList<>();
        for (BlockPos pos : positions) {
            IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            if (h != null) out.add(h);
        }
        return out;
    }

    /**
     * Moves the chest's stacks matching {@code which} into the targets, simulating first.
     *
     * @return true when some of them found no room
     */
    static boolean unload(ServerLevel level, BlockPos chest, List<IItemHandler> targets, Predicate<ItemStack> which) {
        IItemHandler from = level.getCapability(Capabilities.ItemHandler.BLOCK, chest, null);
        if (from == null) return false;
        boolean left = false;
        for (int i = 0; i < from.getSlots(); i++) {
            ItemStack stack = from.getStackInSlot(i);
            if (stack.isEmpty() || !which.test(stack)) continue;
            for (IItemHandler to : targets) {
                ItemStack got = from.extractItem(i, from.getStackInSlot(i).getCount(), true);
                int n = got.getCount() - ItemHandlerHelper.insertItem(to, got, true).getCount();
                if (n > 0) ItemHandlerHelper.insertItem(to, from.extractItem(i, n, false), false);
                if (from.getStackInSlot(i).isEmpty()) break;
            }
            if (!from.getStackInSlot(i).isEmpty()) left = true;
        }
        return left;
    }

    /** Items matching {@code which} in a handler. */
    static int count(IItemHandler h, Predicate<ItemStack> which) {
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack s = h.getStackInSlot(i);
            if (!s.isEmpty() && which.test(s)) n += s.getCount();
        }
        return n;
    }
}
