/*
 * Runs one tick of a fluid hub against the world. step switches the two controllers, moves fluid
 * between the tank and a kept stack, then reads the pump speeds and the tank contents into a
 * Reading. The only state carried between ticks is the kept stack, which comes in as an argument
 * and goes back out in the Reading. Positions turns the layout's hut-local spots into world
 * positions, so step needs only those five.
 */
package com.albevo.fluidhub;

import com.albevo.block.FactoryControllerBlock;
import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * One tick of a fluid hub: sets the store and supply controllers, drains the tank into the kept
 * stack during construction or refills it from the kept stack afterwards, and reads the pump speeds
 * and the tank for the worker's report.
 */
public final class FluidHubDriver {
    private FluidHubDriver() {}

    /** Problems a reading can report. */
    public enum Problem {
        STORE_NO_POWER, SUPPLY_NO_POWER, FULL, EMPTY, NO_TANK
    }

    public record Reading(boolean construction, FluidStack fluid, int capacity,
                          float storeSpeed, float supplySpeed, FluidStack kept, Set<Problem> problems) {
        public static final Reading NONE = new Reading(false, FluidStack.EMPTY, 0, 0, 0, FluidStack.EMPTY, EnumSet.noneOf(Problem.class));
    }

    /** the five world positions of one built hub, rotation applied */
    public record Positions(BlockPos tank, BlockPos storePump, BlockPos supplyPump,
                            BlockPos storeController, BlockPos supplyController) {
        public static Positions of(BlockPos hutWorld, RotationMirror rm) {
            // Each local spot is taken relative to the hut, rotated, then added to the hut's world
            // position. The tank at (4, 1, 2) is (-1, 0, 2) from the hut at (5, 1, 0), so with no
            // rotation it sits at hutWorld plus (-1, 0, 2).
            Function<BlockPos, BlockPos> w = local -> hutWorld.offset(rm.applyToPos(
                    local.subtract(FluidHubLayout.HUT)));
            return new Positions(w.apply(FluidHubLayout.TANK), w.apply(FluidHubLayout.IN_PUMP),
                    w.apply(FluidHubLayout.OUT_PUMP), w.apply(FluidHubLayout.IN_CONTROLLER),
                    w.apply(FluidHubLayout.OUT_CONTROLLER));
        }
    }

    public static Reading step(ServerLevel level, Positions p, boolean store, boolean supply,
                               boolean construction, FluidStack kept) {
        // a controller is powered while its transport is off or during construction
        FactoryControllerBlock.setPowered(level, p.storeController(), construction || !store);
        FactoryControllerBlock.setPowered(level, p.supplyController(), construction || !supply);

        var tank = level.getCapability(Capabilities.FluidHandler.BLOCK, p.tank(), null);
        // Working on a copy means the grow and shrink below never touch the caller's stack.
        FluidStack keep = kept.copy();
        if (tank != null && tank.getTanks() > 0) {
            if (construction) {
                // construction: drain the tank when its fluid can join the kept stack, and keep what came out
                FluidStack out = tank.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
                if (!out.isEmpty() && (keep.isEmpty() || FluidStack.isSameFluidSameComponents(keep, out))) {
                    out = tank.drain(out.getAmount(), IFluidHandler.FluidAction.EXECUTE);
                    if (keep.isEmpty()) keep = out;
                    else keep.grow(out.getAmount());
                }
            } else if (!keep.isEmpty()) {
                // refill the tank from the kept fluid; whatever doesn't fit stays kept
                int in = tank.fill(keep, IFluidHandler.FluidAction.EXECUTE);
                keep.shrink(in);
            }
        }

        float storeSpeed = speed(level, p.storePump());
        float supplySpeed = speed(level, p.supplyPump());
        // Only the first tank slot is read, and it is copied so the reading does not change with
        // the tank.
        FluidStack fluid = tank == null || tank.getTanks() == 0 ? FluidStack.EMPTY : tank.getFluidInTank(0).copy();
        int capacity = tank == null || tank.getTanks() == 0 ? 0 : tank.getTankCapacity(0);

        // nothing is reported during construction
        Set<Problem> problems = EnumSet.noneOf(Problem.class);
        if (!construction) {
            // NO_TANK is raised only when there is no handler; a handler with no tanks reads as
            // empty with capacity 0.
            if (tank == null) problems.add(Problem.NO_TANK);
            if (store && storeSpeed == 0) problems.add(Problem.STORE_NO_POWER);
            if (supply && supplySpeed == 0) problems.add(Problem.SUPPLY_NO_POWER);
            // Requiring capacity above 0 keeps a missing or tankless handler from counting as
            // full.
            if (store && capacity > 0 && fluid.getAmount() >= capacity) problems.add(Problem.FULL);
            if (supply && tank != null && fluid.isEmpty()) problems.add(Problem.EMPTY);
        }
        return new Reading(construction, fluid, capacity, storeSpeed, supplySpeed, keep, problems);
    }

    private static float speed(ServerLevel level, BlockPos pos) {
        // Taking the absolute value counts either spin direction; any other block entity, or none,
        // reads as 0.
        return level.getBlockEntity(pos) instanceof KineticBlockEntity k ? Math.abs(k.getSpeed()) : 0;
    }
}
