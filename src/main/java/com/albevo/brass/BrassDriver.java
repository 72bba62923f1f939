/*
 * Runs one pass of a brass alloy machine and returns a Reading of its state. step drives the power
 * helpers and feeds the burners from the building inventory. It then counts empty rack slots to
 * decide whether the machine stops, checks that the mixer turns, and for each basin moves finished
 * brass out to the rack and loads copper and zinc in pairs, waking the mixer. The previous
 * stoppedForFull flag comes in as wasStoppedForFull and the new one goes out in the Reading, so
 * this state carries over between calls through the caller. loadSets, unloadBrass and moveOne do
 * the item transfers, always simulating an insert before any real extract.
 */
package com.albevo.brass;

import com.albevo.factory.alloy.AlloyLogistics;
import com.albevo.factory.alloy.AlloyPositions;
import com.albevo.factory.alloy.AlloyRules;
import com.albevo.factory.cobble.CobbleRules;
import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.WindmillStarter;
import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public final class BrassDriver {

    /**
     * Common item tags for copper and zinc ingots.
     */
    public static final TagKey<Item> COPPER = ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "ingots/copper"));
    public static final TagKey<Item> ZINC = ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "ingots/zinc"));

    static final Predicate<ItemStack> IS_COPPER = s -> s.is(COPPER);
    static final Predicate<ItemStack> IS_ZINC = s -> s.is(ZINC);

    /**
     * Each burner is the cell directly below a basin, in basin order, so burner i heats basin i.
     */
    public record Positions(AlloyPositions machine, List<BlockPos> burners) {
        public static Positions of(int level, BlockPos hutWorld, RotationMirror rm) {
            AlloyPositions machine = AlloyPositions.of(level, hutWorld, rm);
            return new Positions(machine, machine.basins().stream().map(BlockPos::below).toList());
        }
    }

    public record Reading(boolean rotation, int heated, int burners, int emptySlots, int rackSlots,
                          int copper, int zinc, int setsInBasin, boolean stopped, boolean stoppedForFull,
                          int produced, PowerPlant.Status power) {}

    private BrassDriver() {}

    public static boolean isBrass(ItemStack s) {
        return s.is(AllItems.BRASS_INGOT.get());
    }

    public static Reading step(ServerLevel level, Positions p, IItemHandler building,
                               boolean enabled, boolean wasStoppedForFull, int buildingLevel,
                               Predicate<ItemStack> fuel) {
        AlloyPositions m = p.machine();
        // The windmill bearing is optional and assembled only when the positions name one.
        if (m.windmillBearing() != null) {
            WindmillStarter.assemble(level, m.windmillBearing());
        }
        PowerPlant.clearOldSails(level, m.oldSails());
        PowerPlant.Status power = PowerPlant.step(level, m.power(), building, fuel);

        int heated = 0;
        for (BlockPos burner : p.burners()) {
            // Burners get fuel only when enabled, but heated counts every burner that is burning,
            // whether enabled or not.
            if (enabled) PowerPlant.feed(level, burner, building, fuel);
            heated += PowerPlant.burning(level.getBlockState(burner)) ? 1 : 0;
        }

        IItemHandler rack = level.getCapability(Capabilities.ItemHandler.BLOCK, m.rack(), null);
        int empty = 0;
        // With no rack, empty stays 0, rackSlots is reported as 0 and the whole basin loop is
        // skipped.
        if (rack != null) {
            for (int i = 0; i < rack.getSlots(); i++) if (rack.getStackInSlot(i).isEmpty()) empty++;
        }
        // Both stop decisions also take the previous full-stop flag, so the result can depend on
        // the last call.
        boolean forFull = CobbleRules.stoppedForFull(empty, wasStoppedForFull);
        boolean stopped = CobbleRules.stopped(enabled, empty, wasStoppedForFull);
        // Rotation means the block entity at m.mixer() is kinetic, has a nonzero speed, is not
        // overstressed and meets its speed requirement.
        boolean rotation = level.getBlockEntity(m.mixer()) instanceof KineticBlockEntity k
                && k.getSpeed() != 0f && !k.isOverStressed() && k.isSpeedRequirementFulfilled();

        int produced = 0;
        int inBasins = 0;
        if (rack != null) {
            for (int i = 0; i < m.basins().size(); i++) {
                IItemHandler basin = level.getCapability(Capabilities.ItemHandler.BLOCK, m.basins().get(i), null);
                if (basin == null) continue;
                // Brass is moved out before the inputs are counted, so produced counts only the
                // ingots that actually reached the rack.
                produced += unloadBrass(basin, rack);
                // Counts complete pairs: a basin holding 5 copper and 3 zinc holds 3 sets.
                int in = Math.min(AlloyLogistics.count(basin, IS_COPPER), AlloyLogistics.count(basin, IS_ZINC));
                // A basin with no matching burner index is treated as cold.
                boolean hot = i < p.burners().size() && PowerPlant.burning(level.getBlockState(p.burners().get(i)));
                if (hot && AlloyRules.shouldLoad(stopped, rotation, in)) {
                    in += loadSets(building, basin, AlloyRules.batch(buildingLevel));
                }
                inBasins += in;
                // The mixer's basin check is scheduled only when this basin holds at least one set
                // and its burner is lit.
                if (in > 0 && hot && i < m.mixers().size()
                        && level.getBlockEntity(m.mixers().get(i)) instanceof MechanicalMixerBlockEntity mixer) {
                    mixer.basinChecker.scheduleUpdate();
                }
            }
        }

        // The copper and zinc counts are read from the building after this pass's loading.
        return new Reading(rotation, heated, p.burners().size(), empty,
                rack == null ? 0 : rack.getSlots(), AlloyLogistics.count(building, IS_COPPER),
                AlloyLogistics.count(building, IS_ZINC), inBasins, stopped, forFull,
                produced, power);
    }

    static int loadSets(IItemHandler from, IItemHandler basin, int sets) {
        // Caps the request by the scarcer metal in the building: 4 sets asked with 10 copper and 2
        // zinc gives 2.
        int possible = Math.min(sets, Math.min(AlloyLogistics.count(from, IS_COPPER), AlloyLogistics.count(from, IS_ZINC)));
        int loaded = 0;
        for (int i = 0; i < possible; i++) {
            // A set counts only when both its copper and its zinc move, and the loop ends at the
            // first failed move.
            if (!moveOne(from, basin, IS_COPPER) || !moveOne(from, basin, IS_ZINC)) break;
            loaded++;
        }
        return loaded;
    }

    static int unloadBrass(IItemHandler basin, IItemHandler to) {
        int moved = 0;
        for (int i = 0; i < basin.getSlots(); i++) {
            ItemStack s = basin.getStackInSlot(i);
            if (!isBrass(s)) continue;
            // Simulated extract and insert find how much both sides accept: with 20 brass and room
            // for 12, n is 12, and only then are 12 really moved.
            ItemStack taken = basin.extractItem(i, s.getCount(), true);
            int n = taken.getCount() - ItemHandlerHelper.insertItem(to, taken, true).getCount();
            if (n <= 0) continue;
            ItemHandlerHelper.insertItem(to, basin.extractItem(i, n, false), false);
            moved += n;
        }
        return moved;
    }

    private static boolean moveOne(IItemHandler from, IItemHandler to, Predicate<ItemStack> which) {
        for (int i = 0; i < from.getSlots(); i++) {
            ItemStack s = from.getStackInSlot(i);
            if (s.isEmpty() || !which.test(s)) continue;
            // One item is test-inserted before the real extract, so nothing leaves the source
            // unless the target takes it; a refusal at the first matching slot ends the search.
            if (!ItemHandlerHelper.insertItem(to, s.copyWithCount(1), true).isEmpty()) return false;
            ItemHandlerHelper.insertItem(to, from.extractItem(i, 1, false), false);
            return true;
        }
        return false;
    }
}
