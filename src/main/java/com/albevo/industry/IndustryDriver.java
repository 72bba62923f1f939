/*
 * Samples the complex's Create machines once per step and condenses them into a Reading.
 * Positions.of maps the hut-local layout into world coordinates from the hut's position and
 * rotation. step then optionally fuels the blaze burner, checks which sections have all their
 * machines turning, and reads speed, stress and capacity at the input shaft. Sections are gated by
 * the complex level through builtAt. Missing machines count as idle.
 */
package com.albevo.industry;

import com.albevo.factory.power.PowerPlant;
import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Reads the industrial complex's machines: which sections are turning, whether the blaze burner is
 * lit, and the kinetic readings at the input shaft ({@link IndustryLayout#INPUT}). Also feeds the
 * burner from the building's inventory when enabled.
 */
public final class IndustryDriver {

    /** World coordinates of every kinetic part, from the hut's position and rotation. */
    public record Positions(
        List<BlockPos> presses, List<BlockPos> millstones, BlockPos fan, BlockPos burner, BlockPos input) {

        /**
         * Subtracting HUT makes the hut block the pivot for rotation and mirroring, before the
         * result is offset to the hut's world position. Example: the first press (3, 3, 4) becomes
         * (-3, 2, 4) relative to the hut, rotated by rm, then added to hutWorld.
         */
        public static Positions of(int level, BlockPos hutWorld, RotationMirror rm) {
            Function<BlockPos, BlockPos> toWorld =
                    local -> hutWorld.offset(rm.applyToPos(local.subtract(IndustryLayout.HUT)));
            return new Positions(
                IndustryLayout.presses(level).stream().map(toWorld).toList(),
                IndustryLayout.millstones(level).stream().map(toWorld).toList(),
                toWorld.apply(IndustryLayout.fan()),
                toWorld.apply(IndustryLayout.burner()),
                toWorld.apply(IndustryLayout.INPUT));
        }
    }

    /**
     * What the complex did this step: which sections are turning, and the readings at the input
     * shaft. Sections not yet built at the complex's level are never reported as turning.
     */
    public record Reading(
            Set<IndustryRules.Section> turning, float speed, int stress, int capacity, boolean overstressed, boolean burnerLit) {

        /**
         * An empty reading: nothing turning, all numbers zero and the burner unlit.
         */
        public static final Reading NONE = new Reading(
            EnumSet.noneOf(IndustryRules.Section.class), 0f, 0, 0, false, false);
    }

    private IndustryDriver() {}

    /**
     * One driver step: feed the burner if {@code enabled}, then read what the machines are doing.
     */
    public static Reading step(
            ServerLevel level, int complexLevel, Positions p, boolean enabled, IItemHandler building, Predicate<ItemStack> fuel) {
        // The burner exists from the furnace section's level on; it is fed only while enabled.
        boolean lit = false;
        // The burner is fed before its state is read, so fuel added in this step already counts as
        // lit.
        if (IndustryRules.Section.FURNACE.builtAt(complexLevel)) {
            if (enabled) PowerPlant.feed(level, p.burner(), building, fuel);
            lit = PowerPlant.burning(level.getBlockState(p.burner()));
        }

        Set<IndustryRules.Section> turning = EnumSet.noneOf(IndustryRules.Section.class);
        // There is no builtAt check for the workshop because presses are in the layout from level
        // 1. Every press in the list must turn.
        if (allTurn(level, p.presses())) turning.add(IndustryRules.Section.WORKSHOP);
        // Below level 2 the millstone list is empty, and allTurn returns false for it as well.
        if (IndustryRules.Section.CRUSHING.builtAt(complexLevel) && allTurn(level, p.millstones())) turning.add(IndustryRules.Section.CRUSHING);
        // Smelting needs a lit burner and a turning fan.
        if (IndustryRules.Section.FURNACE.builtAt(complexLevel) && lit && allTurn(level, List.of(p.fan()))) turning.add(IndustryRules.Section.FURNACE);

        // The readings at the input shaft.
        float speed = 0f;
        int stress = 0, capacity = 0;
        boolean over = false;
        // Without a kinetic block entity at the input, speed, stress and capacity stay 0 and
        // overstressed stays false.
        if (level.getBlockEntity(p.input()) instanceof KineticBlockEntity kinetic) {
            speed = kinetic.getSpeed();
            over = kinetic.isOverStressed();
            if (kinetic.hasNetwork()) {
                KineticNetwork network = kinetic.getOrCreateNetwork();
                // The network's float stress and capacity are rounded to whole numbers for the
                // reading.
                stress = Math.round(network.calculateStress());
                capacity = Math.round(network.calculateCapacity());
            }
        }
        return new Reading(turning, speed, stress, capacity, over, lit);
    }

    /** Whether every machine is a kinetic block entity that turns, is not overstressed and meets its
     *  speed requirement. An empty list counts as not turning. */
    static boolean allTurn(ServerLevel level, List<BlockPos> machines) {
        if (machines.isEmpty()) return false; // not yet placed = idle, not vacuously "turning"
        for (BlockPos machine : machines) {
            // A single missing, stopped, overstressed or too-slow machine fails the whole group.
            if (!(level.getBlockEntity(machine) instanceof KineticBlockEntity k)
                    || k.getSpeed() == 0 || k.isOverStressed() || !k.isSpeedRequirementFulfilled()) return false;
        }
        return true;
    }
}
