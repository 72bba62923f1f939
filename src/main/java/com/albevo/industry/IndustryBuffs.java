/*
 * Pools, per colony, the reports of which sections each industrial complex is running, and turns
 * them into crafting speed-ups, ingredient refunds and furnace boosts. report stores a
 * section-to-level map stamped with game time, keyed by colony id and then by complex position.
 * levelFor and active count only reports no older than STALE_TICKS against the colony's current
 * game time, so a complex must keep calling report to keep its benefit. craftingProgress and
 * refund are gated on levelFor and the section's crafting flag. boostFurnaces walks the furnaces
 * of non-crafting buildings and hands each one to boost. The static map is shared by every call.
 */
package com.albevo.industry;

import com.albevo.mixin.AbstractFurnaceBlockEntityAccessor;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.FurnaceUserModule;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Carries the benefits of running industrial complexes to their colony. Each complex
 * {@linkplain #report reports} which sections it is running and at which level; the reports are pooled
 * per colony and read by the {@linkplain #craftingProgress crafting} and {@linkplain #boostFurnaces
 * furnace} hooks. The numbers themselves live in {@link IndustryRules}.
 *
 * <p>Reports age out: a complex that stops reporting loses its benefit after {@link #STALE_TICKS}.
 */
public final class IndustryBuffs {
    /** How many game ticks a report stays valid. */
    static final long STALE_TICKS = 100;

    /**
     * A single report: the level per section it grants and the game time it was made, which the
     * staleness checks compare against.
     */
    record Report(Map<IndustryRules.Section, Integer> levels, long at) {}

    /** colony id → complex position → what that complex is running and at which level. */
    private static final Map<Integer, Map<BlockPos, Report>> REPORTS = new HashMap<>();

    private IndustryBuffs() {}

    /** Records what a complex is running right now, all at its level. */
    public static void report(IColony colony, BlockPos complex, int level, Set<IndustryRules.Section> running, long now) {
        // Every running section gets the same level. The new report replaces this complex's
        // previous one whole, so a section that stops running drops out at once, and an empty set
        // leaves a report that grants nothing.
        Map<IndustryRules.Section, Integer> levels = new HashMap<>();
        for (IndustryRules.Section s : running) levels.put(s, level);
        // The immutable copy of the position is the key, so a mutable position changed by the
        // caller afterwards cannot corrupt the map.
        REPORTS.computeIfAbsent(colony.getID(), k -> new HashMap<>())
               .put(complex.immutable(), new Report(levels, now));
    }

    /** Drops a complex's report immediately. */
    public static void forget(IColony colony, BlockPos complex) {
        // An unknown colony or position is a no-op. An emptied per-colony map is left in place.
        Map<BlockPos, Report> byPos = REPORTS.get(colony.getID());
        if (byPos != null) byPos.remove(complex);
    }

    /** Drops every report. */
    public static void clear() {
        REPORTS.clear();
    }

    /** The benefit level {@code building} is entitled to: the best level over every complex still
     *  reporting its section. 0 = no entitlement. */
    public static int levelFor(@Nullable IBuilding building) {
        if (building == null || building.getColony() == null) return 0;
        IndustryRules.Section section = IndustryRules.sectionFor(building.getSchematicName());
        if (section == null) return 0;
        Map<BlockPos, Report> byPos = REPORTS.get(building.getColony().getID());
        if (byPos == null) return 0;
        long now = now(building.getColony());
        int best = 0;
        for (Report r : byPos.values()) {
            // Age is compared inclusively: a report made at tick 1000 still counts at tick 1100
            // (age 100) but not at 1101. Stale reports are skipped here but never removed.
            if (now - r.at() > STALE_TICKS) continue;
            // The best level over all complexes wins: two fresh reports giving WORKSHOP levels 2
            // and 4 yield 4.
            best = Math.max(best, r.levels().getOrDefault(section, 0));
        }
        return best;
    }

    /** Every section a complex of this colony is running right now. */
    public static Set<IndustryRules.Section> active(IColony colony) {
        // The result is the union of the section keys of fresh reports; their levels are ignored.
        Set<IndustryRules.Section> out = EnumSet.noneOf(IndustryRules.Section.class);
        Map<BlockPos, Report> byPos = REPORTS.get(colony.getID());
        if (byPos == null) return out;
        long now = now(colony);
        byPos.values().stream()
             .filter(r -> now - r.at() <= STALE_TICKS)
             .forEach(r -> out.addAll(r.levels().keySet()));
        return out;
    }

    /**
     * Uses the colony's own world time. Without a world it falls back to the overworld's time, and
     * to 0 when no server is running.
     */
    private static long now(IColony colony) {
        if (colony.getWorld() != null) return colony.getWorld().getGameTime();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? 0 : server.overworld().getGameTime();
    }

    /** Shortens a crafting building's work by the speed percent of its entitled level; unchanged
     *  for buildings without entitlement or outside a crafting section. */
    public static int craftingProgress(@Nullable IBuilding building, int hits) {
        // A positive level means levelFor found a non-null building with a section, so the
        // sectionFor call below cannot return null.
        int level = levelFor(building);
        if (level <= 0 || !IndustryRules.sectionFor(building.getSchematicName()).crafting) return hits;
        // Example: 10 hits at level 3 gives speed 30, so round(10 × 70 / 100) = 7 hits.
        return IndustryRules.fasterProgress(hits, IndustryRules.speedPercent(level));
    }

    /** The refund for a finished craft: the ingredient with the largest amount, sized by
     *  {@link IndustryRules#refund} — or empty when nothing is refunded or the building is not entitled. */
    public static ItemStack refund(@Nullable IBuilding building, IRecipeStorage recipe) {
        // Uses the same gate as craftingProgress: a positive level guarantees a section, and only
        // crafting sections refund.
        if (levelFor(building) <= 0 || !IndustryRules.sectionFor(building.getSchematicName()).crafting) return ItemStack.EMPTY;
        List<ItemStorage> inputs = recipe.getCleanedInput();
        int total = 0;
        ItemStorage most = null;
        // total sums all cleaned input amounts. With the strict comparison, the first of several
        // equally large ingredients is kept.
        for (ItemStorage s : inputs) {
            total += s.getAmount();
            if (most == null || s.getAmount() > most.getAmount()) most = s;
        }
        // refund is 1 when the inputs total at least 2 items. Example: 3 iron and 2 sticks give
        // total 5, so one iron is returned.
        if (most == null || IndustryRules.refund(total) <= 0) return ItemStack.EMPTY;
        return most.getItemStack().copyWithCount(IndustryRules.refund(total));
    }

    /** Boosts every loaded furnace of the colony's entitled non-crafting (smelter) buildings by
     *  {@code ticks}. Returns how many furnaces were boosted. */
    public static int boostFurnaces(ServerLevel level, IColony colony, int ticks) {
        int boosted = 0;
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            IndustryRules.Section section = IndustryRules.sectionFor(b.getSchematicName());
            // Runs through every building of the colony; buildings that are unknown, crafting, not
            // entitled or without a furnace module are passed over.
            if (section == null || section.crafting) continue; // only smelters walk furnaces
            int furnaceLevel = levelFor(b);
            if (furnaceLevel <= 0) continue;
            FurnaceUserModule furnaces = b.getModule(BuildingModules.FURNACE);
            if (furnaces == null) continue;
            for (BlockPos pos : furnaces.getFurnaces()) {
                // Positions in unloaded chunks are skipped, and their block entities are never
                // fetched.
                if (!level.isLoaded(pos)) continue;
                // Only furnaces that boost reports as lit are counted.
                if (level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace
                        && boost(furnace, furnaceLevel, ticks)) boosted++;
            }
        }
        return boosted;
    }

    /**
     * Gives one burning furnace extra cooking progress (never completing the item) and some burn time
     * back (never beyond its lit duration). Cold furnaces are left alone. Returns whether it was lit.
     */
    public static boolean boost(AbstractFurnaceBlockEntity furnace, int level, int ticks) {
        // The cast relies on the accessor mixin being applied to every AbstractFurnaceBlockEntity.
        AbstractFurnaceBlockEntityAccessor accessor = (AbstractFurnaceBlockEntityAccessor) furnace;
        if (accessor.cc$getLitTime() <= 0) return false; // cold furnace
        // Progress is advanced only while an item is already cooking and the total cook time is
        // known.
        if (accessor.cc$getCookingProgress() > 0 && accessor.cc$getCookingTotalTime() > 0) {
            int ahead = IndustryRules.extraCooking(ticks, IndustryRules.speedPercent(level));
            // The cap at total minus one leaves the final step to the furnace's own tick. Example:
            // 20 ticks at level 3 gives round(600 / 70) = 9 extra; at progress 195 of 200 the
            // result is min(199, 204) = 199.
            accessor.cc$setCookingProgress(
                    Math.min(accessor.cc$getCookingTotalTime() - 1, accessor.cc$getCookingProgress() + ahead));
        }
        // Example: 20 ticks at level 3 (fuel 25%) returns 5 burn ticks.
        int back = IndustryRules.fuelBack(ticks, IndustryRules.fuelPercent(level));
        // The ceiling is the larger of the lit duration and the current lit time. A refund never
        // lifts the lit time above the duration, and a lit time already above the duration is
        // kept. Example: duration 1600, lit 1598, back 5 gives 1600.
        accessor.cc$setLitTime(Math.min(Math.max(accessor.cc$getLitDuration(), accessor.cc$getLitTime()),
                                        accessor.cc$getLitTime() + back));
        // Marks the block entity changed so the edited timers are saved.
        furnace.setChanged();
        return true;
    }
}
