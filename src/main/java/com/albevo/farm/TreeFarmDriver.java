/*
 * Runs one step of a tree farm against the world. Like FarmDriver it keeps the drive going,
 * advances the HarvestCycle and sets clutch and gearshift; the ripeness it reports is the share of
 * plots with a grown tree. While the arm is home its chest is unloaded into the hut; from level 2
 * the saplings stay aboard for the deployers and the chest is topped up from the hut to one
 * sapling per plot. The sapling counts and plot counts go back to the hut in an Extra.
 */
package com.albevo.farm;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Steps a tree farm: drive upkeep, tree probe, unloading, sapling loading and the arm's cycle. */
public final class TreeFarmDriver {

    /**
     * What a step counted besides the reading.
     *
     * @param saplingsAboard saplings in the arm's chest, as last seen with the arm home
     */
    public record Extra(int plots, int grown, int empty, int saplingsAboard, int saplingsInBuilding) {
        public static final Extra NONE = new Extra(0, 0, 0, 0, 0);
    }

    private TreeFarmDriver() {}

    /** An empty plot on dirt, ready for a sapling. */
    public static boolean plantable(ServerLevel level, BlockPos plot) {
        return level.getBlockState(plot).isAir() && level.getBlockState(plot.below()).is(BlockTags.DIRT);
    }

    /**
     * One step of the tree farm.
     *
     * @param sapling   saplings the hut may plant
     * @param deployers the arm replants (level 2 on); otherwise the lumberjack does
     * @param extra     receives the step's {@link Extra} in slot 0
     */
    public static ProbeReading step(ServerLevel level, FarmPositions p, HarvestCycle c, boolean enabled, long now,
                                    IItemHandler building, Predicate<ItemStack> fuel, Predicate<ItemStack> sapling,
                                    boolean deployers, FarmDriver.PowerOut out, Extra[] extra) {
        boolean powered = FarmDriver.sustain(level, p, building, fuel, out);
        List<BlockPos> plots = p.trees() == null ? List.of() : p.trees().plots();
        int grown = 0, empty = 0;
        for (BlockPos plot : plots) {
            if (level.getBlockState(plot).is(BlockTags.LOGS)) grown++;
            else if (plantable(level, plot)) empty++;
        }
        boolean home = FarmDriver.carriageAt(level, p.carriageHome());
        boolean full = false;
        // The chest is only a block while the arm is home; otherwise the last count stands.
        int aboard = extra[0].saplingsAboard();
        if (home) {
            full = FarmDriver.unload(level, p.chest(), List.of(building), s -> !deployers || !sapling.test(s));
            IItemHandler chest = level.getCapability(Capabilities.ItemHandler.BLOCK, p.chest(), null);
            if (chest != null) {
                if (deployers) load(building, chest, sapling, plots.size() - FarmDriver.count(chest, sapling));
                aboard = FarmDriver.count(chest, sapling);
            }
        }
        extra[0] = new Extra(plots.size(), grown, empty, aboard, FarmDriver.count(building, sapling));
        ProbeReading r = new ProbeReading(plots.size(), grown, powered, home);
        c.step(now, enabled, r.ripeFraction(), home, FarmDriver.carriageAt(level, p.carriageFar()), powered, full);
        FarmDriver.drive(level, p, c);
        return r;
    }

    /** Moves up to {@code want} matching items from the hut into the chest, simulating first. */
    private static void load(IItemHandler from, IItemHandler to, Predicate<ItemStack> which, int want) {
        for (int i = 0; i < from.getSlots() && want > 0; i++) {
            ItemStack stack = from.getStackInSlot(i);
            if (stack.isEmpty() || !which.test(stack)) continue;
            ItemStack got = from.extractItem(i, Math.min(want, stack.getCount()), true);
            int n = got.getCount() - ItemHandlerHelper.insertItem(to, got, true).getCount();
            if (n > 0) {
                ItemHandlerHelper.insertItem(to, from.extractItem(i, n, false), false);
                want -= n;
            }
        }
    }
}
