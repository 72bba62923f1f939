/*
 * Turns the steam plant's layout into world positions and drives it one server pass at a time.
 * Positions.of maps local layout points through the hut's rotation and mirror. step then sets the
 * controller's power, swaps engine-side shafts for powered ones, feeds burners from the building's
 * inventory, and reads the boiler, output shaft and network into a Reading. step keeps no state of
 * its own, so each pass recomputes everything from the world.
 */
package com.albevo.steam;

import com.albevo.factory.power.PowerPlant;
import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Runs the steam plant one pass at a time: couples its engines, feeds its burners and reads the
 * plant's state back.
 */
public final class SteamPlantDriver
{
    /** Running conditions reported for the plant. */
    public enum Problem { NO_WATER, NO_FUEL, NO_TANK, OVERSTRESSED }

    /**
     * World positions of the plant's parts, from their layout-local positions and the hut's
     * orientation.
     */
    public record Positions(BlockPos tank, List<BlockPos> burners,
                            List<BlockPos> engines, BlockPos output, BlockPos controller)
    {
        /**
         * Each local point is first made relative to HUT, then rotated or mirrored, then offset by
         * the hut's world position. For example, the tank's local (0, 2, 0) becomes hutWorld plus
         * the transformed (1, 1, 2).
         */
        public static Positions of(final int level, final BlockPos hutWorld, final RotationMirror rm)
        {
            final java.util.function.Function<BlockPos, BlockPos> w =
                p -> hutWorld.offset(rm.applyToPos(p.subtract(SteamPlantLayout.HUT)));
            return new Positions(w.apply(SteamPlantLayout.tank()),
                SteamPlantLayout.burners(level).stream().map(w).toList(),
                SteamPlantLayout.enginePositions(level).stream().map(w).toList(),
                w.apply(SteamPlantLayout.OUTPUT),
                w.apply(SteamPlantLayout.CONTROLLER));
        }
    }

    /**
     * The plant's state at a pass. The boiler level is the smallest of its heat, water and size
     * levels; the output values are read from the output shaft and its kinetic network.
     */
    public record Reading(boolean construction, int boilerLevel, int heat, int water, int size,
                          int engines, int burning, float outputSpeed, int networkStress,
                          int networkCapacity, boolean overstressed,
                          java.util.Set<Problem> problems)
    {
        public static final Reading NONE =
            new Reading(false, 0, 0, 0, 0, 0, 0, 0f, 0, 0, false, java.util.EnumSet.noneOf(Problem.class));
    }

    private SteamPlantDriver() {}

    /**
     * One pass: couple the engines, run the burners, read the plant. The controller is powered
     * while the plant is under construction or disabled; burners are only fed while it is enabled
     * and not under construction.
     */
    public static Reading step(final ServerLevel level, final Positions p, final boolean enabled, final boolean construction,
                               final IItemHandler building, final java.util.function.Predicate<net.minecraft.world.item.ItemStack> fuel)
    {
        // This runs first on every pass, before the engines, burners or tank are looked at; the
        // controller is unpowered only when the plant is built and enabled.
        com.albevo.block.FactoryControllerBlock.setPowered(level, p.controller(), construction || !enabled);
        // Coupling repeats on every pass, so an engine or shaft placed after an earlier pass still
        // gets joined. Positions that hold no engine are skipped inside couple.
        for (final BlockPos engine : p.engines())
        {
            couple(level, engine);
        }
        int burning = 0;
        for (final BlockPos burner : p.burners())
        {
            if (!construction && enabled)
            {
                PowerPlant.feed(level, burner, building, fuel);
            }
            // Burning is counted for every burner even when none are fed, so while the plant is
            // disabled the count shows only what is already lit.
            burning += PowerPlant.burning(level.getBlockState(burner)) ? 1 : 0;
        }

        int heat = 0, water = 0, size = 0, engines = 0;
        boolean boiler = false;
        // The boiler values stay zero unless the tank position holds a Create fluid tank linked to
        // a controller, and boiler records whether one was found.
        if (level.getBlockEntity(p.tank()) instanceof com.simibubi.create.content.fluids.tank.FluidTankBlockEntity tank
            && tank.getControllerBE() != null)
        {
            final var controller = tank.getControllerBE();
            boiler = true;
            heat = controller.boiler.activeHeat;
            water = controller.boiler.getMaxHeatLevelForWaterSupply();
            size = controller.boiler.getMaxHeatLevelForBoilerSize(controller.getTotalTankSize());
            engines = controller.boiler.attachedEngines;
        }
        // The boiler runs at its weakest limit: heat 4, water 6 and size 3 give level 3. With no
        // tank every input is 0, so the level is 0 too.
        final int boilerLevel = Math.min(heat, Math.min(water, size));

        float speed = 0; int stress = 0, capacity = 0; boolean over = false;
        // The output values stay zero when there is no kinetic block entity at OUTPUT. Stress and
        // capacity also need a network, and they are rounded to whole numbers.
        if (level.getBlockEntity(p.output()) instanceof KineticBlockEntity out)
        {
            speed = out.getSpeed();
            over = out.isOverStressed();
            if (out.hasNetwork())
            {
                final var network = out.getOrCreateNetwork();
                stress = Math.round(network.calculateStress());
                capacity = Math.round(network.calculateCapacity());
            }
        }
        final java.util.Set<Problem> problems = java.util.EnumSet.noneOf(Problem.class);
        // no problems are reported while the plant is under construction
        if (!construction)
        {
            if (!boiler)
            {
                problems.add(Problem.NO_TANK);
            }
            else
            {
                // This compares the water level with the layout's engine count, not with the
                // engines the boiler reports as attached; 3 engines with water level 2 gives
                // NO_WATER.
                if (water < p.engines().size())
                {
                    problems.add(Problem.NO_WATER);
                }
                // burners are not fed while disabled, so missing fuel only counts when enabled
                if (enabled && burning < p.burners().size())
                {
                    problems.add(Problem.NO_FUEL);
                }
            }
            // This check sits outside the tank branch, so overstress is reported even when no tank
            // is found, but only while the plant is enabled.
            if (enabled && over)
            {
                problems.add(Problem.OVERSTRESSED);
            }
        }
        return new Reading(construction, boilerLevel, heat, water, size, engines, burning, speed, stress, capacity, over, problems);
    }

    /**
     * Replaces the shaft beside a steam engine with its powered equivalent, when the engine and
     * shaft form a valid arrangement.
     */
    static void couple(final ServerLevel level, final BlockPos enginePos)
    {
        // Nothing happens unless the position holds a steam engine and the block at that engine's
        // shaft position is a plain shaft that Create accepts for it. Any other block is left as
        // it is.
        final BlockState engine = level.getBlockState(enginePos);
        if (!com.simibubi.create.AllBlocks.STEAM_ENGINE.has(engine))
        {
            return;
        }
        final BlockPos shaftPos = com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock.getShaftPos(engine, enginePos);
        final BlockState shaft = level.getBlockState(shaftPos);
        if (!com.simibubi.create.AllBlocks.SHAFT.has(shaft)
            || !com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock.isShaftValid(engine, shaft))
        {
            return;
        }
        // Flag 3 both notifies the neighbours and sends the change to clients.
        level.setBlock(shaftPos,
            com.simibubi.create.content.kinetics.steamEngine.PoweredShaftBlock.getEquivalent(shaft),
            Block.UPDATE_ALL);
    }
}
