/*
 * Keeps a placed power train working each time it is called. step couples the steam engine to its
 * shaft, feeds the blaze burner one fuel item, and reports low water and fuel. alignEngine
 * corrects the engine's turning direction, and clearOldSails removes a level-1 train's sails. All
 * methods work on the absolute positions held in Positions, and each one does nothing for a
 * position that is null or holds the wrong block.
 */
package com.albevo.factory.power;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.steamEngine.PoweredShaftBlock;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime upkeep of a placed power train.
 *
 * <ul>
 *   <li><b>Boiler:</b> {@link #waterLow waterLow} reports a tank without water-supplied heat.</li>
 *   <li><b>Engine direction:</b> {@link #alignEngine} flips the engine's scroll value in place
 *       until the drive's RPM sign matches {@link #expectedDriveSign}.</li>
 *   <li><b>Burner:</b> {@link #feed feed} tops it up from the building's inventory.</li>
 *   <li><b>Old sails:</b> {@link #clearOldSails clearOldSails} removes leftover sails.</li>
 * </ul>
 */
public final class PowerPlant {

    private PowerPlant() {}

    /** World positions of the power train's key blocks; any may be null when absent. */
    public record Positions(@Nullable BlockPos tank, @Nullable BlockPos engine,
                            @Nullable BlockPos engineShaft,
                            @Nullable BlockPos burner, @Nullable BlockPos drive) {
        /** All-null set. */
        public static final Positions NONE = new Positions(null, null, null, null, null);

        @Nullable public BlockPos tank() { return tank; }
        @Nullable public BlockPos engine() { return engine; }
        @Nullable public BlockPos engineShaft() { return engineShaft; }
        @Nullable public BlockPos burner() { return burner; }
        @Nullable public BlockPos drive() { return drive; }
    }

    /** The sign the drive's RPM must have: +1 when mirrored, otherwise -1. */
    public static int expectedDriveSign(boolean mirrored) {
        // alignEngine compares this with Math.signum of the drive's speed; e.g. an unmirrored
        // train expects a negative speed such as -16.
        return mirrored ? 1 : -1;
    }

    /**
     * Flip the engine's scroll value (0 ↔ 1) when the turning drive's RPM sign differs from
     * {@link #expectedDriveSign}. Returns true if it flipped.
     */
    public static boolean alignEngine(ServerLevel level, Positions p, boolean mirrored) {
        if (p.engine() == null || p.drive() == null) return false;
        // A drive that isn't kinetic or isn't turning gives no sign to check, so nothing changes.
        if (!(level.getBlockEntity(p.drive()) instanceof KineticBlockEntity k)
                || k.getSpeed() == 0f) return false;
        // A matching sign means the engine already turns the right way; e.g. speed 16 with
        // mirrored true gives signum 1, equal to the expected 1, so nothing flips.
        if (Math.signum(k.getSpeed()) == expectedDriveSign(mirrored)) return false;
        if (!(level.getBlockEntity(p.engine()) instanceof SteamEngineBlockEntity engine))
            return false;
        final ScrollValueBehaviour direction = BlockEntityBehaviour.get(engine,
                ScrollValueBehaviour.TYPE);
        if (direction == null) return false;
        // One minus the value swaps 0 and 1, so a second call made while the drive's speed is
        // unchanged flips it back.
        direction.setValue(1 - direction.getValue());
        return true;
    }

    /** Result of one {@link #step}. */
    public record Status(boolean waterLow, boolean fuelLow, int fed) {
        public static final Status OK = new Status(false, false, 0);
    }

    /**
     * One upkeep step: couple the engine to its shaft ({@link #coupleEngine}), feed the blaze
     * burner ({@link #feed}), and report water and fuel state. Returns {@link Status#OK} when
     * there is no tank.
     */
    public static Status step(ServerLevel level, Positions p, IItemHandler building,
                              Predicate<ItemStack> fuel) {
        // Without a tank, nothing is coupled, fed or checked, and the all-clear status is
        // returned.
        if (p.tank() == null) return Status.OK;
        // Coupling is attempted on every step, but it only rewrites the shaft while that block is
        // still a plain Create shaft.
        coupleEngine(level, p);
        final int fed = p.burner() == null ? 0 : feed(level, p.burner(), building, fuel);
        final boolean waterLow = waterLow(level, p.tank());
        // fuelLow is read from the burner's state after feeding; with no burner it is false.
        final boolean fuelLow = p.burner() != null && !burning(level.getBlockState(p.burner()));
        return new Status(waterLow, fuelLow, fed);
    }

    /**
     * Replace every sail/sail frame at {@code oldSailPositions} with air; other blocks are left
     * alone. Returns how many were removed.
     */
    public static int clearOldSails(ServerLevel level, Iterable<BlockPos> oldSailPositions) {
        int n = 0;
        for (BlockPos pos : oldSailPositions) {
            final BlockState s = level.getBlockState(pos);
            // Only sail and sail frame blocks are removed, so anything else standing on those
            // spots stays.
            if (AllBlocks.SAIL.has(s) || AllBlocks.SAIL_FRAME.has(s)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                n++;
            }
        }
        return n;
    }

    /** The sail cells of a level-1 power train with the given layout (for {@link #clearOldSails}). */
    public static List<PowerTrain.PowerCell> oldSailCells(int arm, int floorDy) {
        // These cells are relative to the train origin, as placeInWorld offsets them, so callers
        // must turn them into world positions before passing them to clearOldSails.
        return PowerTrain.of(1, arm, floorDy).cells().stream()
                .filter(c -> c.part() == PowerPart.SAIL || c.part() == PowerPart.SAIL_CORE).toList();
    }

    /**
     * Turn the shaft at {@code engineShaft} into its powered equivalent when it is a valid shaft
     * for the steam engine at {@code engine}.
     */
    static void coupleEngine(ServerLevel level, Positions p) {
        if (p.engine() == null || p.engineShaft() == null) return;
        final BlockState engine = level.getBlockState(p.engine());
        final BlockState shaft = level.getBlockState(p.engineShaft());
        // All three checks must pass; a shaft already turned into its powered form fails the SHAFT
        // test, so later calls leave it alone.
        if (AllBlocks.STEAM_ENGINE.has(engine)
                && AllBlocks.SHAFT.has(shaft)
                && SteamEngineBlock.isShaftValid(engine, shaft)) {
            level.setBlock(p.engineShaft(),
                    PoweredShaftBlock.getEquivalent(shaft), net.minecraft.world.level.block.Block.UPDATE_ALL);
        }
    }

    /**
     * Feed one fuel item from {@code building} into the blaze burner. The first stack matching
     * {@code fuel} is tried in simulation first; if the burner would not take it, nothing is fed.
     * Returns the number of items fed (0 or 1).
     */
    public static int feed(ServerLevel level, BlockPos burner, IItemHandler building, Predicate<ItemStack> fuel) {
        BlockState state = level.getBlockState(burner);
        if (!AllBlocks.BLAZE_BURNER.has(state)) return 0;
        for (int i = 0; i < building.getSlots(); i++) {
            final ItemStack stack = building.getStackInSlot(i);
            if (stack.isEmpty() || !fuel.test(stack)) continue;
            // The simulation tests a single-item copy, so the building's stack isn't touched until
            // the burner agrees.
            final ItemStack one = stack.copyWithCount(1);
            // simulated insert
            if (!BlazeBurnerBlock
                    .tryInsert(state, level, burner, one, false, false, true).getResult().consumesAction()) {
                // Returns at the first matching stack the burner refuses, so later fuel stacks are
                // not tried in this call.
                return 0; // the burner won't take it
            }
            // The real extraction happens only after the simulated insert succeeded; if it yields
            // nothing, the loop moves on to the next slot.
            final ItemStack taken = building.extractItem(i, 1, false);
            if (!taken.isEmpty()) {
                // The result of the actual insert isn't checked; the item counted as fed is the
                // one extracted.
                BlazeBurnerBlock.tryInsert(state, level, burner, taken, false, false, false);
                return 1;
            }
        }
        return 0;
    }

    /** True while the burner's heat level is at least FADING. */
    public static boolean burning(BlockState burner) {
        // FADING and stronger heat levels count as burning; SMOULDERING, the level PowerPlacer
        // places burners at, does not.
        return AllBlocks.BLAZE_BURNER.has(burner)
                && burner.getValue(BlazeBurnerBlock.HEAT_LEVEL)
                .isAtLeast(BlazeBurnerBlock.HeatLevel.FADING);
    }

    /** True unless {@code tank} is a fluid tank whose boiler has water-supplied heat. */
    static boolean waterLow(ServerLevel level, BlockPos tank) {
        // The boiler is read through the tank's controller; a position that holds no fluid tank,
        // or a tank without a controller, reports water low.
        if (level.getBlockEntity(tank) instanceof FluidTankBlockEntity t) {
            final FluidTankBlockEntity controller = t.getControllerBE();
            // A maximum heat level of 0 from the water supply counts as low water, and any
            // positive value counts as enough.
            return controller == null || controller.boiler.getMaxHeatLevelForWaterSupply() == 0;
        }
        return true;
    }
}
