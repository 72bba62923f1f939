/*
 * Performs one pass of the andesite factory each time step is called. It looks up the basin, rack
 * and basin fluid handler through NeoForge capabilities, counts the rack's slots, and asks
 * CobbleRules whether loading is stopped. It then checks the press's kinetic state and the basin's
 * lava, moves finished andesite to the rack, and loads flint and gravel from the building. The
 * class stores nothing: the caller carries state between calls by passing back stoppedForFull from
 * the previous Reading and advancing the step counter.
 */
package com.albevo.factory.andesite;

import com.albevo.factory.cobble.CobbleRules;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * One automation step: read the world, unload finished andesite, and load recipe sets while the press
 * is rotating and loading is not stopped.
 *
 * <p>Finished andesite is unloaded every step regardless of state. Loading is gated on rotation and on
 * the loading gate being open, so an idle press is not fed.
 */
public final class AndesiteDriver {

    private AndesiteDriver() {
    }

    /**
     * One read of the structure, handed to the status display so its messages are built from what
     * the press actually did this step.
     *
     * @param rotation        press has rotational speed and is not over-stressed
     * @param lavaMb          lava currently held by the basin, in millibuckets
     * @param emptySlots      empty slots in the output rack
     * @param rackSlots       rack slot count
     * @param rackItems       items currently in the rack
     * @param flint           flint in the building's inventory
     * @param gravel          gravel in the building's inventory
     * @param stopped         loading gate closed
     * @param stoppedForFull  loading stopped because the rack is full (with hysteresis)
     * @param loaded          number of two-flint/one-gravel sets loaded this step
     * @param produced        andesite items moved to the rack this step
     */
    public record Reading(boolean rotation, int lavaMb, int emptySlots, int rackSlots, int rackItems,
                          int flint, int gravel, boolean stopped, boolean stoppedForFull,
                          int loaded, int produced) {
    }

    /**
     * Run one automation step and return what it saw.
     *
     * @param level  the tick's level (capabilities + press BE)
     * @param p      world positions
     * @param building the building's inventory handler (flint/gravel live here)
     * @param enabled whether automation is enabled
     * @param wasStoppedForFull previous full-rack state, for hysteresis
     * @param buildingLevel building level, sets the loading rate
     * @param step step counter; level 1 loads only on even steps
     * @return the step's reading
     */
    public static Reading step(final ServerLevel level, final AndesitePositions p, final IItemHandler building,
            final boolean enabled, final boolean wasStoppedForFull, final int buildingLevel,
            final long step) {
        // getCapability returns null when no handler is present at the position, for example a
        // missing basin or rack. Each null is handled below rather than failing the step.
        final IItemHandler basin = level.getCapability(Capabilities.ItemHandler.BLOCK, p.basin(), null);
        final IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, p.rack(), null);
        // Lava is read through the basin's top side.
        final IFluidHandler fluid = level.getCapability(Capabilities.FluidHandler.BLOCK, p.basin(),
            Direction.UP);

        // The rack is counted before any unloading, so empty and rackItems describe it as it was
        // at the start of the step. A missing rack leaves both at 0, which CobbleRules then sees
        // as zero empty slots.
        int empty = 0;
        int rackItems = 0;
        if (rack != null) {
            for (int i = 0; i < rack.getSlots(); i++) {
                if (rack.getStackInSlot(i).isEmpty()) {
                    empty++;
                } else {
                    rackItems += rack.getStackInSlot(i).getCount();
                }
            }
        }
        // full-rack hysteresis and the loading gate come from the shared cobble rules.
        final boolean stoppedForFull = CobbleRules.stoppedForFull(empty, wasStoppedForFull);
        final boolean stopped = CobbleRules.stopped(enabled, empty, wasStoppedForFull);

        // speed must be non-zero and the network not over-stressed.
        final boolean rotation = level.getBlockEntity(p.press()) instanceof KineticBlockEntity k
            && k.getSpeed() != 0 && !k.isOverStressed();
        // With no fluid handler the lava reads as 0, so room below is at most minus pending and
        // nothing loads.
        final int lava = fluid == null ? 0 : lavaIn(fluid);

        int produced = 0;
        int loaded = 0;
        // Both handlers must exist; otherwise produced and loaded stay 0 and no items move.
        if (basin != null && rack != null) {
            // products leave regardless of state (don't strand built items in the basin).
            produced = AndesiteLogistics.unloadAndesite(basin, rack);
            // load only when not stopped and the press can actually run.
            if (!stopped && rotation) {
                // Sets already waiting in the basin.
                final int pending = Math.min(AndesiteLogistics.count(basin, Items.FLINT) / AndesiteLogistics.FLINT_PER_SET,
                    AndesiteLogistics.count(basin, Items.GRAVEL) / AndesiteLogistics.GRAVEL_PER_SET);
                // want is 0 or 1 at level 1, 1 at level 2 and 2 at level 3; an unsupported
                // building level throws here, but only once this branch is reached.
                final int want = AndesiteRules.setsThisStep(buildingLevel, step);
                // Bounded by this step's rate and by the lava present (one LAVA_PER_SET per set),
                // minus what is already pending.
                final int room = Math.min(want - pending, lava / AndesiteRules.LAVA_PER_SET - pending);
                // room equals min(want, lava / LAVA_PER_SET) minus pending. At level 3 with 250 mB
                // and one set waiting, want is 2, lava allows 2, and room = 2 - 1 = 1. At level 2
                // with one set waiting, room is 0 and nothing loads. room can go negative, so only
                // a positive value triggers loading.
                if (room > 0) {
                    loaded = AndesiteLogistics.loadSets(building, basin, room);
                }
            }
        }
        // Flint and gravel are counted after loading, so they show what is left in the building.
        // The rack slot count is 0 when there is no rack.
        return new Reading(rotation, lava, empty, rack == null ? 0 : rack.getSlots(), rackItems,
            AndesiteLogistics.count(building, Items.FLINT), AndesiteLogistics.count(building, Items.GRAVEL),
            stopped, stoppedForFull, loaded, produced);
    }

    /** Total millibuckets of lava across the fluid handler's tanks. */
    static int lavaIn(final IFluidHandler f) {
        // Only tanks holding lava are summed; other fluids in the basin are ignored, and a handler
        // with no tanks gives 0.
        int n = 0;
        for (int i = 0; i < f.getTanks(); i++) {
            if (f.getFluidInTank(i).getFluid().isSame(Fluids.LAVA)) {
                n += f.getFluidInTank(i).getAmount();
            }
        }
        return n;
    }
}
