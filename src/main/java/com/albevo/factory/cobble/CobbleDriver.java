/*
 * Runs one sustain-and-measure step of the cobble factory against the world and returns what it
 * found as a Reading. A step assembles the windmill when a bearing is given, clears old sails,
 * advances the power plant, counts rack and hopper contents, checks the lava sources and drive
 * gearbox, then applies the stop hysteresis from CobbleRules and writes the stopped verdict to the
 * controller block.
 */
package com.albevo.factory.cobble;

import com.albevo.block.FactoryControllerBlock;
import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.WindmillStarter;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Stateless reader + sustainer: every input is read live from the world each step.
 * The only remembered fact is the stopped-for-full latch, which is handed in and
 * back out, never stored here.
 */
public final class CobbleDriver {

    private CobbleDriver() {}

    /**
     * Everything one step read from the world.
     */
    public record Reading(
        boolean powered,         // drive gearbox turning and not overstressed
        int emptySlots,          // racks: empty slots
        int rackSlots,           // racks: total slots
        int rackItems,           // racks: items stocked, any item
        int totalItems,          // racks + hoppers
        int lavaMissing,         // lava positions without a lava source
        boolean stopped,         // off by switch, or by stock
        boolean stoppedForFull,  // off specifically because stock is full
        PowerPlant.Status power
    ) {}

    /** Step without a building inventory and without fuel. */
    public static Reading step(ServerLevel level, CobblePositions p, boolean enabled,
                               boolean wasStoppedForFull) {
        // A zero-slot handler and a predicate that rejects everything give the power plant no
        // building stock and no fuel.
        return step(level, p, enabled, wasStoppedForFull, new ItemStackHandler(0), s -> false);
    }

    public static Reading step(ServerLevel level, CobblePositions p, boolean enabled,
                               boolean wasStoppedForFull,
                               IItemHandler building, Predicate<ItemStack> fuel) {
        if (p.windmillBearing() != null) {
            WindmillStarter.assemble(level, p.windmillBearing());
        }
        PowerPlant.clearOldSails(level, p.oldSails());
        PowerPlant.Status power = PowerPlant.step(level, p.power(), building, fuel);
        int[] rack = count(level, p.racks());
        int[] hop  = count(level, p.hoppers());
        int lavaMissing = 0;
        for (BlockPos lava : p.lava()) {
            FluidState fluid = level.getFluidState(lava);
            // A position counts as missing when it holds flowing lava, another fluid or nothing.
            if (!fluid.isSource() || !fluid.is(Fluids.LAVA)) lavaMissing++;
        }
        // A missing kinetic block entity at the gearbox, zero speed or overstress all read as
        // unpowered.
        boolean powered = level.getBlockEntity(p.driveGearbox()) instanceof KineticBlockEntity k
                && k.getSpeed() != 0 && !k.isOverStressed();
        boolean forFull = CobbleRules.stoppedForFull(rack[0], wasStoppedForFull);
        // Both verdicts use the same previous latch, so a disabled factory still tracks whether
        // its racks are full.
        boolean stopped = CobbleRules.stopped(enabled, rack[0], wasStoppedForFull);
        // The controller's powered flag receives the stopped verdict, so it is true while the
        // factory is off.
        FactoryControllerBlock.setPowered(level, p.controller(), stopped);
        // The field order differs from count's array: emptySlots is [0], rackSlots [2] and
        // rackItems [1]. totalItems adds hopper items, so 40 in racks plus 12 in hoppers gives 52.
        return new Reading(powered, rack[0], rack[2], rack[1], rack[1] + hop[1], lavaMissing, stopped, forFull, power);
    }

    /** {@code [0]} empty slots, {@code [1]} items stocked, {@code [2]} total slots. */
    private static int[] count(ServerLevel level, List<BlockPos> positions) {
        int empty = 0, items = 0, slots = 0;
        for (BlockPos pos : positions) {
            IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            // Positions without an item-handler capability add neither slots nor items.
            if (h == null) continue;
            slots += h.getSlots();
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack s = h.getStackInSlot(i);
                // Empty counts slots while items counts stack sizes, so one slot holding 64 cobble
                // adds 64 to items and nothing to empty.
                if (s.isEmpty()) empty++; else items += s.getCount();
            }
        }
        return new int[] {empty, items, slots};
    }
}
