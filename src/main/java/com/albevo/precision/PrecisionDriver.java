/*
 * Drives a built precision factory through one tick, using the world positions held in
 * PrecisionPositions. The work runs in a fixed order: power first, then the press depot, then each
 * deployer line in turn. A piece counts as in progress if it is a golden sheet or carries the
 * sequenced-assembly component. Its step, taken modulo the station count, picks the depot it
 * belongs on. Anything else found on a line depot counts as finished and goes to the building.
 * Ingots, sheets and parts are drawn only from the building's item handler and are returned there.
 * The start flag allows new work; without it, a line only carries on with what it already holds.
 */
package com.albevo.precision;

import com.albevo.factory.power.PowerPlant;
import com.albevo.farm.WindmillStarter;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Runs a precision factory each tick: gold ingots go to the press, golden sheets go onto the deployer lines, pieces
 * in progress move between the stations' depots and finished items go back into the building.
 */
public final class PrecisionDriver {

    /** How many parts each deployer is kept stocked with. */
    static final int HAND = 8;

    /**
     * working is the number of lines that were busy this tick. finished is the number of items
     * collected from depots, not the number of stacks.
     */
    public record Reading(boolean rotation, int working, int finished, PowerPlant.Status power) {
        /**
         * NONE reads as an idle factory with power reported OK.
         */
        public static final Reading NONE = new Reading(false, 0, 0, PowerPlant.Status.OK);
    }

    private PrecisionDriver() {}

    /** The part the deployer at the given station applies. */
    public static Item part(int station) {
        // Any station above 1 gets an iron nugget; with three stations, that is station 2.
        return switch (station) {
            case 0 -> AllBlocks.COGWHEEL.asItem();
            case 1 -> AllBlocks.LARGE_COGWHEEL.asItem();
            default -> Items.IRON_NUGGET;
        };
    }

    /** Whether a stack is a plain golden sheet or one of the deployer parts. */
    public static boolean isPart(ItemStack s) {
        // Any component change rules a stack out, so a sheet that already carries
        // sequenced-assembly data is not counted here.
        return !s.isEmpty() && s.getComponentsPatch().isEmpty()
            && (s.is(AllItems.GOLDEN_SHEET.get()) || s.is(part(0)) || s.is(part(1)) || s.is(part(2)));
    }

    static boolean inProgress(ItemStack s) {
        // A bare golden sheet has no assembly component yet but still counts, because it is the
        // input of step 0.
        return s.is(AllItems.GOLDEN_SHEET.get()) || s.has(AllDataComponents.SEQUENCED_ASSEMBLY);
    }

    static int step(ItemStack s) {
        var seq = s.get(AllDataComponents.SEQUENCED_ASSEMBLY);
        // With no component the step is 0, so a fresh sheet belongs to station 0.
        return seq == null ? 0 : seq.step();
    }

    /**
     * One tick of the factory: power, press, then every line. Returns whether the machines turn, how many lines
     * are busy and how many finished items were collected.
     */
    public static Reading step(ServerLevel level, PrecisionPositions p, IItemHandler building, boolean start,
            Predicate<ItemStack> fuel) {
        // Only level-1 positions carry a bearing. Above level 1 it is null, and the old sail cells
        // are cleared instead; at level 1 that list is empty.
        if (p.windmillBearing() != null) WindmillStarter.assemble(level, p.windmillBearing());
        PowerPlant.clearOldSails(level, p.oldSails());
        var powerStatus = PowerPlant.step(level, p.power(), building, fuel);

        // Rotation is read from the last deployer of the last line.
        var lastLine = p.deployers().get(p.deployers().size() - 1);
        // Every level has at least one line of three deployers, so both last-element lookups
        // always find an entry. A missing or non-kinetic block entity reads as no rotation.
        var arm = level.getBlockEntity(lastLine.get(lastLine.size() - 1));
        boolean rotation = arm instanceof KineticBlockEntity k
            && k.getSpeed() != 0 && !k.isOverStressed();

        press(level, p, building, start);

        int working = 0, finished = 0;
        // depots and deployers are built from the same local lists, so line and station indices
        // match between them.
        for (int line = 0; line < p.depots().size(); ++line) {
            var depots = p.depots().get(line);
            var deployers = p.deployers().get(line);
            boolean busy = false;

            // 1. Collect: whatever a depot holds that is not a piece in progress is finished - into the building.
            for (int d = 0; d < depots.size(); ++d) {
                // A depot without an item capability is skipped for this tick.
                var depot = level.getCapability(Capabilities.ItemHandler.BLOCK, depots.get(d), null);
                if (depot == null) continue;
                for (int i = 0; i < depot.getSlots(); ++i) {
                    var s = depot.getStackInSlot(i);
                    if (s.isEmpty()) continue;
                    if (!inProgress(s)) {
                        // Whatever the building cannot take goes back into the same depot slot and
                        // is picked up on a later tick.
                        var out = depot.extractItem(i, s.getCount(), false);
                        var rest = ItemHandlerHelper.insertItemStacked(building, out, false);
                        finished += out.getCount() - rest.getCount();
                        if (!rest.isEmpty()) depot.insertItem(i, rest, false);
                        continue;
                    }
                    // A line stays busy while it holds any piece in progress, even one that cannot
                    // move yet.
                    busy = true;
                    // 2. Route: a piece whose next step is at another station moves to that station's depot if it is empty.
                    int next = PrecisionRules.station(step(s));
                    if (next != d) {
                        var to = level.getCapability(Capabilities.ItemHandler.BLOCK, depots.get(next), null);
                        // The move happens only onto a fully empty depot, so two pieces never
                        // share one. If the target is occupied, the piece waits where it is.
                        if (to != null && empty(to)) {
                            var moving = depot.extractItem(i, s.getCount(), false);
                            var rest = to.insertItem(0, moving, false);
                            if (!rest.isEmpty()) depot.insertItem(i, rest, false);
                        }
                    }
                }
            }

            // 3. Feed: each deployer is stocked with its station's part while the line is busy or may start.
            if (busy || start) {
                // part(d) ties each deployer's stock to its station index, the same index that
                // station() uses for routing.
                for (int d = 0; d < deployers.size(); ++d) topUp(level, deployers.get(d), part(d), building);
            }

            // 4. A new golden sheet is put on the first depot only when the line is idle.
            if (!busy && start) {
                // Because a sheet is placed only while no piece is in progress, each line carries
                // one piece at a time. The sheet starts on depot 0, the station for step 0.
                var first = level.getCapability(Capabilities.ItemHandler.BLOCK, depots.get(0), null);
                if (first != null && empty(first)
                        && take(building, AllItems.GOLDEN_SHEET.get(), first)) busy = true;
            }
            working += busy ? 1 : 0;
        }
        return new Reading(rotation, working, finished, powerStatus);
    }

    /**
     * Empties the press depot of anything but a gold ingot into the building, and puts one gold ingot under the
     * press while the building holds fewer than two golden sheets per line.
     */
    static void press(ServerLevel level, PrecisionPositions p, IItemHandler building, boolean start) {
        // With no capability at the press depot, nothing is pressed or collected this tick.
        var depot = level.getCapability(Capabilities.ItemHandler.BLOCK, p.pressDepot(), null);
        if (depot == null) return;
        boolean holding = false;
        for (int i = 0; i < depot.getSlots(); ++i) {
            var s = depot.getStackInSlot(i);
            if (s.isEmpty()) continue;
            if (s.is(Items.GOLD_INGOT)) { holding = true; continue; } // still waiting its turn under the press
            var out = depot.extractItem(i, s.getCount(), false);
            var rest = ItemHandlerHelper.insertItemStacked(building, out, false);
            // Leftovers the building refuses stay on the depot and count as holding, which blocks
            // a new ingot.
            if (!rest.isEmpty()) { depot.insertItem(i, rest, false); holding = true; }
        }
        // The target is two sheets per line. With three lines, an ingot is placed while the
        // building holds five sheets or fewer. Since holding blocks a second ingot, the press
        // depot gets at most one ingot at a time.
        if (!holding && start && count(building, AllItems.GOLDEN_SHEET.get()) < p.depots().size() * 2)
            take(building, Items.GOLD_INGOT, depot);
    }

    /**
     * Returns anything in the deployer but its part in slot 0 to the building, then fills slot 0 with the part from
     * the building up to {@link #HAND}.
     */
    static void topUp(ServerLevel level, BlockPos deployer, Item part, IItemHandler building) {
        var hand = level.getCapability(Capabilities.ItemHandler.BLOCK, deployer, null);
        // A handler with no slots has no slot 0 to stock.
        if (hand == null || hand.getSlots() == 0) return;
        for (int slot = 0; slot < hand.getSlots(); ++slot) {
            var s = hand.getStackInSlot(slot);
            // Only slot 0 may keep the part. A matching part in any other slot, and anything
            // foreign in slot 0, goes back to the building.
            if (s.isEmpty() || (slot == 0 && s.is(part))) continue;
            var out = hand.extractItem(slot, s.getCount(), false);
            var rest = ItemHandlerHelper.insertItemStacked(building, out, false);
            if (!rest.isEmpty()) hand.insertItem(slot, rest, false);
        }
        // If slot 0 still holds something foreign because the building was full, held starts at 0.
        // Inserting the part then moves nothing, and the method returns.
        int held = hand.getStackInSlot(0).is(part) ? hand.getStackInSlot(0).getCount() : 0;
        for (int i = 0; i < building.getSlots() && held < HAND; ++i) {
            var s = building.getStackInSlot(i);
            if (!s.is(part) || !s.getComponentsPatch().isEmpty()) continue;
            // The extract is simulated first, so only what the hand accepts leaves the building.
            // For example, with held 5 it asks for 3; if the hand takes 2, exactly 2 are extracted
            // and held becomes 7.
            var out = building.extractItem(i, HAND - held, true);
            var rest = hand.insertItem(0, out, false);
            int moved = out.getCount() - rest.getCount();
            building.extractItem(i, moved, false);
            held += moved;
            if (moved == 0) return; // the deployer is full
        }
    }

    /** Moves one item of {@code item} out of the building and into {@code to}, putting it back if it did not fit. */
    static boolean take(IItemHandler building, Item item, IItemHandler to) {
        for (int i = 0; i < building.getSlots(); ++i) {
            var s = building.getStackInSlot(i);
            // Only stacks without component changes are used, matching isPart.
            if (!s.is(item) || !s.getComponentsPatch().isEmpty()) continue;
            var one = building.extractItem(i, 1, false);
            // The item always goes into slot 0 of the target.
            var rest = to.insertItem(0, one, false);
            if (!rest.isEmpty()) {
                // The leftover returns to any building slot with room, not necessarily the one it
                // came from.
                ItemHandlerHelper.insertItemStacked(building, rest, false);
                return false;
            }
            return true;
        }
        // False means no unmodified stack of the item was found.
        return false;
    }

    static boolean empty(IItemHandler h) {
        // A handler with zero slots counts as empty.
        for (int i = 0; i < h.getSlots(); ++i) if (!h.getStackInSlot(i).isEmpty()) return false;
        return true;
    }

    static int count(IItemHandler h, Item item) {
        int n = 0;
        // Unlike take, this counts stacks whatever their components.
        for (int i = 0; i < h.getSlots(); ++i) if (h.getStackInSlot(i).is(item)) n += h.getStackInSlot(i).getCount();
        return n;
    }
}
