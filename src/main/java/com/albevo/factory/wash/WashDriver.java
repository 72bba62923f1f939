/*
 * Runs one step of the gravel wash per call. It first clears old sails, aligns the gearshifts and
 * engine, and steps the power plant. Next it looks up the block item handlers and counts the rack,
 * then asks `CobbleRules` whether the line is stopped and sets the controller block. While running
 * it feeds cobblestone to the crusher, unloads and reloads the depots or ships gravel straight to
 * the rack, then reads the water sources and the drive speed. Everything observed is returned in a
 * Reading. The caller must pass that Reading's `stoppedForFull` back in as `wasStoppedForFull` on
 * the next call.
 */
package com.albevo.factory.wash;

import com.albevo.block.FactoryControllerBlock;
import com.albevo.factory.cobble.CobbleRules;
import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.WindmillStarter;
import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.GearshiftBlock;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Runs one step of the gravel wash: the power plant, the crusher feed, the
 * depots and the rack.
 */
public final class WashDriver {

    /** Cobblestone fed into the crusher hopper per step. */
    static final int FEED_PER_STEP = 16;

    /**
     * @param emptySlots the rack's empty slots, 0 when there is no rack
     */
    public record Reading(boolean powered, int emptySlots, int rackSlots, int rackItems, int cobble, boolean waterMissing,
                          boolean stopped, boolean stoppedForFull, int produced, PowerPlant.Status power) {
    }

    private WashDriver() {
    }

    /**
     * Steps without any fuel for the power plant.
     *
     * @param enabled           the Enabled switch
     * @param washing           whether gravel is washed; otherwise it is shipped to the rack
     * @param wasStoppedForFull the previous step's full-stop state
     * @param buildingLevel     the building's level, which sizes the batch ({@link WashRules#batch})
     */
    public static Reading step(ServerLevel level, WashPositions pos, IItemHandler building, boolean enabled,
                               boolean washing, boolean wasStoppedForFull, int buildingLevel) {
        // Passes a fuel test that rejects every stack, so the power plant is offered nothing to
        // burn.
        return step(level, pos, building, enabled, washing, wasStoppedForFull, buildingLevel, stack -> false);
    }

    /**
     * @param fuel what the power plant may burn
     */
    public static Reading step(ServerLevel level, WashPositions pos, IItemHandler building, boolean enabled,
                               boolean washing, boolean wasStoppedForFull, int buildingLevel,
                               Predicate<ItemStack> fuel) {
        // Clear old sails and align the drive before the plant steps.
        PowerPlant.clearOldSails(level, pos.oldSails());
        alignDrive(level, pos);
        // The plant's status is passed into the Reading unchanged.
        PowerPlant.Status power = PowerPlant.step(level, pos.power(), building, fuel);

        // Each lookup can return null when no item handler is at that position. The null checks
        // below decide whether items move at all.
        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.hopper(), null);
        IItemHandler buffer = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.buffer(), null);
        IItemHandler depot = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.depot(), null);
        IItemHandler depot2 = pos.depot2() == null ? null
                : level.getCapability(Capabilities.ItemHandler.BLOCK, pos.depot2(), null);
        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.rack(), null);

        // With a 9-slot rack holding three empty slots and six full stacks of 64, `empty` is 3 and
        // `rackItems` is 384. With no rack both stay 0.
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

        // The previous full-stop state goes into both decisions. `forFull` is returned so the next
        // step can feed it back.
        boolean forFull = CobbleRules.stoppedForFull(empty, wasStoppedForFull);
        boolean stopped = CobbleRules.stopped(enabled, empty, wasStoppedForFull);

        // The controller block is powered whenever the line is stopped or is shipping gravel
        // rather than washing it.
        FactoryControllerBlock.setPowered(level, pos.controller(), stopped || !washing);

        int produced = 0;
        // If any of the four handlers is missing, nothing moves and `produced` stays 0. The second
        // depot is optional.
        if (!stopped && hopper != null && buffer != null && depot != null && rack != null) {
            WashLogistics.feedCrusher(building, hopper, FEED_PER_STEP);
            // Depots are unloaded before they are loaded, because `loadDepot` only fills a depot
            // that is completely empty. A depot whose washed output has just left can therefore
            // take a new batch in the same step. `produced` counts the unloaded items plus any
            // shipped gravel. The cobblestone fed to the crusher is not counted.
            produced += WashLogistics.unloadDepot(depot, rack);
            if (depot2 != null) {
                produced += WashLogistics.unloadDepot(depot2, rack);
            }
            if (washing) {
                WashLogistics.loadDepot(buffer, depot, WashRules.batch(buildingLevel));
                if (depot2 != null) {
                    WashLogistics.loadDepot(buffer, depot2, WashRules.batch(buildingLevel));
                }
            } else {
                // When not washing, up to 64 gravel per step goes from the buffer straight into
                // the rack.
                produced += WashLogistics.shipGravel(buffer, rack, 64);
            }
        }

        // Water counts as missing if the first position is not a water source, or if a second
        // position exists and is not one.
        boolean waterMissing = !source(level, pos.water())
                || (pos.water2() != null && !source(level, pos.water2()));

        // Powered while the drive gearbox turns and is not overstressed.
        boolean powered = level.getBlockEntity(pos.driveGearbox()) instanceof KineticBlockEntity k
                && k.getSpeed() != 0.0F && !k.isOverStressed();
        // Cobblestone in the hopper counts toward the total, so stock already fed to the crusher
        // is still reported.
        int cobble = count(building, Items.COBBLESTONE)
                + (hopper == null ? 0 : count(hopper, Items.COBBLESTONE));
        // `rackSlots` is 0 when there is no rack, matching the 0 for empty slots.
        return new Reading(powered, empty, rack == null ? 0 : rack.getSlots(), rackItems, cobble,
                waterMissing, stopped, forFull, produced, power);
    }

    private static boolean source(ServerLevel level, BlockPos water) {
        // Only a source block of water passes. Flowing water or any other fluid gives false.
        var fluid = level.getFluidState(water);
        return fluid.isSource() && fluid.is(Fluids.WATER);
    }

    /**
     * Assembles the windmill if there is one, sets the fan gearshifts for the
     * mirror and aligns the steam engine.
     */
    public static void alignDrive(ServerLevel level, WashPositions pos) {
        // The second gearshift is aligned after the first, and the steam engine is aligned last,
        // using only the mirror flag.
        alignDrive(level, pos.windmillBearing(), pos.fanGearshift(), pos.rotationMirror());
        if (pos.fanGearshift2() != null) {
            // The second fan gearshift is set the same way as the first.
            alignGearshift(level, pos.fanGearshift2(), pos.rotationMirror());
        }
        PowerPlant.alignEngine(level, pos.power(), pos.rotationMirror().isMirrored());
    }

    /**
     * @param windmillBearing {@code null} on the boiler levels, which have no windmill
     */
    public static void alignDrive(ServerLevel level, @Nullable BlockPos windmillBearing, BlockPos fanGearshift,
                                  RotationMirror rotationMirror) {
        // Only level 1 supplies a bearing, so only that level assembles a windmill.
        if (windmillBearing != null) {
            WindmillStarter.assemble(level, windmillBearing, rotationMirror);
        }
        alignGearshift(level, fanGearshift, rotationMirror);
    }

    /**
     * Powers the gearshift unless the building is mirrored, detaching its
     * kinetics before the state changes. Does nothing when it is already right.
     */
    static void alignGearshift(ServerLevel level, BlockPos fanGearshift, RotationMirror rotationMirror) {
        var now = level.getBlockState(fanGearshift);
        // A position without a POWERED property, such as a block not yet placed, is left
        // untouched.
        if (!now.hasProperty(BlockStateProperties.POWERED)) {
            return;
        }
        // The gearshift should be powered in an unmirrored building and unpowered in a mirrored
        // one.
        boolean wanted = !rotationMirror.isMirrored();
        if (now.getValue(BlockStateProperties.POWERED) != wanted && now.getBlock() instanceof GearshiftBlock gearshift) {
            // The kinetics are detached before the state is swapped. The new state is set with
            // only the client-update flag, so neighbours are not notified.
            gearshift.detachKinetics(level, fanGearshift, true);
            level.setBlock(fanGearshift, now.setValue(BlockStateProperties.POWERED, wanted), Block.UPDATE_CLIENTS);
        }
    }

    static int count(IItemHandler handler, Item item) {
        int n = 0;
        // Adds up the counts of every stack of the item across all slots. An empty handler gives
        // 0.
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).is(item)) {
                n += handler.getStackInSlot(i).getCount();
            }
        }
        return n;
    }
}
