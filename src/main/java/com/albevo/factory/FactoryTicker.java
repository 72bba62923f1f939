/*
 * Runs each loaded colony building's machineStep at a fixed cadence from the server's post-tick
 * event. Most ticks return at once; on every INTERVAL-th tick it walks all colonies, skips any
 * whose world is not a ServerLevel, and dispatches each building to the machineStep of its
 * concrete type. A step runs only while the building's own position is loaded, and each building's
 * step is wrapped so that a runtime failure is logged without stopping the rest of the loop.
 */
package com.albevo.factory;

import com.albevo.AlbeVo;
import com.albevo.building.BuildingAlloyFactory;
import com.albevo.building.BuildingAndesiteFactory;
import com.albevo.building.BuildingBeeFarm;
import com.albevo.building.BuildingBrassFactory;
import com.albevo.building.BuildingCobbleFactory;
import com.albevo.building.BuildingDock;
import com.albevo.building.BuildingElevator;
import com.albevo.building.BuildingFluidHub;
import com.albevo.building.BuildingGravelWash;
import com.albevo.building.BuildingIndustrialComplex;
import com.albevo.building.BuildingPrecisionFactory;
import com.albevo.building.BuildingSpoutFactory;
import com.albevo.building.BuildingSteamPlant;
import com.albevo.building.BuildingWatermill;
import com.albevo.building.BuildingWindmill;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-tick hook that runs every loaded factory's {@code machineStep} on a fixed
 * cadence of {@link #INTERVAL} ticks.
 */
public final class FactoryTicker {

    /**
     * At the normal rate of 20 ticks per second this is one step per second, so each machineStep
     * is written for that pace.
     */
    public static final int INTERVAL = 20;

    private FactoryTicker() {}

    public static void onServerTick(ServerTickEvent.Post event) {
        // Only ticks 0, 20, 40 and so on get past this line, so every factory in every colony
        // steps on the same tick; ticks in between are not made up later.
        if (event.getServer().getTickCount() % INTERVAL != 0) return;
        for (IColony colony : IColonyManager.getInstance().getAllColonies()) {
            // The pattern binding both filters out worlds that are not a ServerLevel and supplies
            // the level that each step and load check needs.
            if (!(colony.getWorld() instanceof ServerLevel level)) continue;
            for (IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
                // One bad building must not starve the rest: a throw is logged and the
                // loop moves on to the next building.
                try {
                    // The else-if chain is exclusive, so a building steps at most once per cycle.
                    // A building whose position is unloaded is skipped for that cycle and not
                    // caught up later. Building types not named in this chain are ignored, so each
                    // new machine type needs its own branch here.
                    if (building instanceof BuildingCobbleFactory factory && level.isLoaded(factory.getPosition())) {
                        factory.machineStep(level);
                    } else if (building instanceof BuildingGravelWash wash && level.isLoaded(wash.getPosition())) {
                        wash.machineStep(level);
                    } else if (building instanceof BuildingAndesiteFactory andesite
                            && level.isLoaded(andesite.getPosition())) {
                        andesite.machineStep(level);
                    } else if (building instanceof BuildingAlloyFactory alloy
                            && level.isLoaded(alloy.getPosition())) {
                        alloy.machineStep(level);
                    } else if (building instanceof BuildingWatermill mill && level.isLoaded(mill.getPosition())) {
                        mill.machineStep(level);
                    } else if (building instanceof BuildingWindmill windmill && level.isLoaded(windmill.getPosition())) {
                        windmill.machineStep(level);
                    } else if (building instanceof BuildingElevator elevator && level.isLoaded(elevator.getPosition())) {
                        elevator.machineStep(level);
                    } else if (building instanceof BuildingDock dock && level.isLoaded(dock.getPosition())) {
                        dock.machineStep(level);
                    } else if (building instanceof BuildingFluidHub hub && level.isLoaded(hub.getPosition())) {
                        hub.machineStep(level);
                    } else if (building instanceof BuildingBeeFarm bees && level.isLoaded(bees.getPosition())) {
                        bees.machineStep(level);
                    } else if (building instanceof BuildingSpoutFactory spouts
                            && level.isLoaded(spouts.getPosition())) {
                        spouts.machineStep(level);
                    } else if (building instanceof BuildingPrecisionFactory precision
                            && level.isLoaded(precision.getPosition())) {
                        precision.machineStep(level);
                    } else if (building instanceof BuildingSteamPlant steam
                            && level.isLoaded(steam.getPosition())) {
                        steam.machineStep(level);
                    } else if (building instanceof BuildingBrassFactory brass
                            && level.isLoaded(brass.getPosition())) {
                        brass.machineStep(level);
                    } else if (building instanceof BuildingIndustrialComplex industry
                            && level.isLoaded(industry.getPosition())) {
                        industry.machineStep(level);
                    }
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught; an Error still propagates out of the tick.
                    // The log entry carries the building position and the stack trace.
                    AlbeVo.LOGGER.error("Factory step failed at {}", building.getPosition(), e);
                }
            }
        }
    }
}
