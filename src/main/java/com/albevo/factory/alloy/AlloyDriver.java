/*
 * Runs one server-side pass of an alloy factory: it assembles the windmill or steps the steam
 * power plant, counts free rack slots to decide whether to halt, and checks that the mixer turns.
 * It then moves finished alloy from each basin to the rack and refills empty basins from the
 * building. The caller feeds each Reading's stoppedForFull back in as wasStoppedForFull on the
 * next call.
 */
package com.albevo.factory.alloy;

import com.albevo.factory.cobble.CobbleRules;
import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.WindmillStarter;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** The per-step driver of a running alloy factory. */
public final class AlloyDriver {

    private AlloyDriver() {}

    /** What one step saw and did. */
    public record Reading(boolean rotation, int emptySlots, int rackSlots, int andesite,
                          int nuggets, int setsInBasin, boolean stopped, boolean stoppedForFull,
                          int loaded, int produced, PowerPlant.Status power) {
    }

    /** One pass of the factory that accepts no item as fuel. */
    public static Reading step(ServerLevel level, AlloyPositions p, IItemHandler building,
                                boolean enabled, boolean wasStoppedForFull, int buildingLevel,
                                boolean zinc) {
        // Rejecting every stack means the power plant never takes items from the building as fuel.
        return step(level, p, building, enabled, wasStoppedForFull, buildingLevel, zinc, stack -> false);
    }

    /** One pass of the factory, taking fuel that matches {@code fuel} from the building. */
    public static Reading step(ServerLevel level, AlloyPositions p, IItemHandler building,
                                boolean enabled, boolean wasStoppedForFull, int buildingLevel,
                                boolean zinc, Predicate<ItemStack> fuel) {
        // Only level 1 maps a windmill bearing; for higher levels it is null and the power plant
        // does the work.
        if (p.windmillBearing() != null) WindmillStarter.assemble(level, p.windmillBearing());
        PowerPlant.clearOldSails(level, p.oldSails());
        PowerPlant.Status power = PowerPlant.step(level, p.power(), building, fuel);
        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, p.rack(), null);
        int empty = 0;
        if (rack != null) {
            for (int i = 0; i < rack.getSlots(); i++) if (rack.getStackInSlot(i).isEmpty()) empty++;
        }
        // Both stop flags depend on the previous pass's full flag as well as on this pass's
        // empty-slot count.
        boolean forFull = CobbleRules.stoppedForFull(empty, wasStoppedForFull);
        boolean stopped = CobbleRules.stopped(enabled, empty, wasStoppedForFull);
        // Only the first mixer is checked, and it must spin at a nonzero speed without being
        // overstressed.
        boolean rotation = level.getBlockEntity(p.mixer()) instanceof KineticBlockEntity k
                && k.getSpeed() != 0 && !k.isOverStressed();

        int produced = 0;
        int loaded = 0;
        int inBasins = 0;
        // Without a rack handler no basin is touched, and setsInBasin stays 0.
        if (rack != null) {
            for (BlockPos pos : p.basins()) {
                IItemHandler basin = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
                if (basin == null) continue;
                produced += AlloyLogistics.unloadAlloy(basin, rack);
                int in = AlloyLogistics.sets(basin, true);   // any mix of iron and zinc nuggets
                // A basin with no complete set is refilled; for example, at level 2 with 10
                // andesite and 40 iron nuggets in the building, 10 sets load rather than the batch
                // of 16.
                if (AlloyRules.shouldLoad(stopped, rotation, in)) {
                    int n = AlloyLogistics.loadSets(building, basin, AlloyRules.batch(buildingLevel), zinc);
                    loaded += n;
                    in += n;
                }
                inBasins += in;
            }
        }
        return new Reading(rotation, empty, rack == null ? 0 : rack.getSlots(),
                AlloyLogistics.count(building, s -> s.is(Items.ANDESITE)),
                AlloyLogistics.count(building, AlloyLogistics.nuggets(zinc)),
                inBasins, stopped, forFull, loaded, produced, power);
    }
}
