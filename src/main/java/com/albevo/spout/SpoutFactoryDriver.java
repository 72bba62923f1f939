/*
 * Runs one tick of the spout factory and reports what it saw. `step` works in a fixed order: it
 * assembles the windmill or clears old sails, runs the power plant, then reads the pump's
 * rotation. It then walks the stations, topping each spout up from the tank before deciding what
 * to do with its depot. The class keeps no state between calls; each call reads the world fresh
 * through capabilities and returns a new `Reading`.
 */
package com.albevo.spout;

import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.WindmillStarter;
import com.simibubi.create.content.fluids.spout.FillingBySpout;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Runtime of the spout factory. Each step drives the power plant, keeps the
 * spouts topped up from the tank, returns finished items from the depots to
 * the building and places one new input on each empty depot.
 */
public final class SpoutFactoryDriver {
    /**
     * What one step observed: tank contents and capacity, whether the pump
     * turns, how many items went back to the building, how many stations are
     * working, and the power plant's status.
     */
    public record Reading(FluidStack fluid,
                          int capacity,
                          boolean rotation,
                          int filled,
                          int working,
                          PowerPlant.Status power) {
        /**
         * A reading with an empty tank, zero capacity, no rotation, no counts and power `OK`, for
         * when no step result is available.
         */
        public static final Reading NONE = new Reading(FluidStack.EMPTY, 0, false, 0, 0, PowerPlant.Status.OK);
    }

    /** Amount each spout is topped up to, in mB. */
    static final int SPOUT_MB = 1000;

    /**
     * Static helpers only; never instantiated.
     */
    private SpoutFactoryDriver() {
    }

    /**
     * @param input which building items may be placed on a depot
     * @param fuel  which building items the power plant may burn
     */
    public static Reading step(ServerLevel level, SpoutFactoryPositions p, IItemHandler building,
            boolean enabled, Predicate<ItemStack> input, Predicate<ItemStack> fuel) {
        // Only level 1 positions carry a bearing, so assembly is attempted on every step at that
        // level and skipped at any other.
        if (p.windmillBearing() != null) {
            WindmillStarter.assemble(level, p.windmillBearing());
        }
        PowerPlant.clearOldSails(level, p.oldSails());
        // The power plant is stepped before the pump is read, so `turning` reflects this tick's
        // power.
        PowerPlant.Status power = PowerPlant.step(level, p.power(), building, fuel);
        // A missing or non-kinetic block entity gives false. `turning` is only reported in the
        // reading; the station loop does not consult it.
        boolean turning = level.getBlockEntity(p.pump())
                instanceof KineticBlockEntity k && k.getSpeed() != 0 && !k.isOverStressed();
        // With no tank handler, spouts are not refilled, but the stations still work with whatever
        // their spouts already hold.
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, p.tank(), null);
        int filled = 0;
        int working = 0;
        // Depots and spouts are paired by index; the positions record builds both from the same
        // depot list, so their sizes match.
        for (int i = 0; i < p.depots().size(); i++) {
            IFluidHandler spout = level.getCapability(Capabilities.FluidHandler.BLOCK, p.spouts().get(i), Direction.UP);
            IItemHandler depot = level.getCapability(Capabilities.ItemHandler.BLOCK, p.depots().get(i), null);
            // A station whose spout or depot has no handler this tick, or whose depot has no
            // slots, is skipped entirely.
            if (spout == null || depot == null || depot.getSlots() == 0) continue;
            if (tank != null) topUp(tank, spout);
            // Read after `topUp`, so this is the refilled amount.
            FluidStack inSpout = fluid(spout);
            ItemStack held = depot.getStackInSlot(0);
            if (!held.isEmpty()) {
                // an input the spout can still fill stays; anything else goes back to the building
                int need = inSpout.isEmpty() ? -1
                        : FillingBySpout.getRequiredAmountForItem(level, held.copyWithCount(1), inSpout);
                // A non-positive need means the item can't take this fluid or the spout is empty.
                // The held amount is not compared with the spout here, so a fillable input stays
                // and waits for more fluid.
                if (input.test(held) && need > 0) {
                    working++;
                    continue;
                }
                // Both calls are simulated to find how many fit. For example, if the depot holds 3
                // and the building has room for 2, then fits = 2 and 1 item stays on the depot.
                // `filled` counts every item moved back, including inputs returned unfilled.
                ItemStack taken = depot.extractItem(0, held.getCount(), true);
                int fits = taken.getCount()
                        - ItemHandlerHelper.insertItem(building, taken, true).getCount();
                if (fits > 0) {
                    ItemHandlerHelper.insertItem(building,
                            depot.extractItem(0, fits, false), false);
                    filled += fits;
                }
            } else if (enabled && !inSpout.isEmpty()) {
                // place one input that the spout's current fluid can fill
                for (int s = 0; s < building.getSlots(); s++) {
                    ItemStack stack = building.getStackInSlot(s);
                    if (stack.isEmpty() || !input.test(stack)) continue;
                    int need = FillingBySpout.getRequiredAmountForItem(level, stack.copyWithCount(1), inSpout);
                    // Unlike the held-item check, this requires the spout to hold enough now. For
                    // example, a need of 250 with 1000 in the spout places the item; a need of 250
                    // with 100 in the spout skips it.
                    if (need > 0 && need <= inSpout.getAmount()) {
                        // If the depot refuses the item, it goes back into the building and
                        // doesn't count as working. The break limits each depot to at most one
                        // item per step.
                        ItemStack one = building.extractItem(s, 1, false);
                        ItemStack rest = depot.insertItem(0, one, false);
                        if (!rest.isEmpty()) ItemHandlerHelper.insertItem(building, rest, false);
                        else working++;
                        break;
                    }
                }
            }
        }
        // Read after all top-ups, so the amount reflects what the spouts drew this tick. Capacity
        // is taken from the first tank only.
        FluidStack fluid = tank == null ? FluidStack.EMPTY : fluid(tank);
        int capacity = tank == null || tank.getTanks() == 0 ? 0 : tank.getTankCapacity(0);
        return new Reading(fluid, capacity, turning, filled, working, power);
    }

    /**
     * Refills a spout from the tank up to {@link #SPOUT_MB}. A spout holding a
     * different fluid than the tank is drained into the tank first.
     */
    static void topUp(IFluidHandler tank, IFluidHandler spout) {
        // Fluid is returned to the tank when it differs from the spout's, so the spout can then be
        // refilled with the tank's fluid.
        FluidStack inTank = fluid(tank);
        FluidStack inSpout = fluid(spout);
        if (!inTank.isEmpty() && !inSpout.isEmpty()
                && !FluidStack.isSameFluidSameComponents(inTank, inSpout)) {
            // The whole spout is drained, and the spout is then treated as empty.
            FluidStack back = spout.drain(inSpout.getAmount(), IFluidHandler.FluidAction.EXECUTE);
            tank.fill(back, IFluidHandler.FluidAction.EXECUTE);
            inSpout = FluidStack.EMPTY;
        }
        // For example, a spout holding 400 mB has room for 600.
        int room = SPOUT_MB - inSpout.getAmount();
        if (room <= 0 || inTank.isEmpty()) return;
        // The drain is simulated first, so the tank only loses what the spout actually accepts.
        // For example, it offers 600 mB, the spout takes 500, and exactly 500 mB is drained.
        FluidStack out = tank.drain(room, IFluidHandler.FluidAction.SIMULATE);
        if (out.isEmpty()) return;
        int taken = spout.fill(out, IFluidHandler.FluidAction.EXECUTE);
        if (taken > 0) tank.drain(taken, IFluidHandler.FluidAction.EXECUTE);
    }

    /**
     * The fluid in mB the spout needs to fill one {@code item} with
     * {@code fluid}; -1 when there is no fluid.
     */
    public static int need(ServerLevel level, Item item, FluidStack fluid) {
        // The fluid is passed with at least `SPOUT_MB`; 50 mB of water is asked about as 1000 mB.
        if (fluid.isEmpty()) return -1;
        return FillingBySpout.getRequiredAmountForItem(
                level, new ItemStack(item), fluid.copyWithAmount(Math.max(fluid.getAmount(), SPOUT_MB)));
    }

    /**
     * Only the first tank is looked at. The stack is copied so callers can't alter the handler's
     * contents through it.
     */
    static FluidStack fluid(IFluidHandler h) {
        return h.getTanks() == 0 ? FluidStack.EMPTY : h.getFluidInTank(0).copy();
    }

    /**
     * Sums the counts over every slot holding `item`; a handler with no slots gives 0.
     */
    static int count(IItemHandler h, Item item) {
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++)
            if (h.getStackInSlot(i).is(item)) n += h.getStackInSlot(i).getCount();
        return n;
    }
}
