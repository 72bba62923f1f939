/*
 * Names each block a power train is built from. PowerPlacer.stateFor maps every value to a Create
 * or vanilla block state, and PowerPlacer.order ranks them for placement, so a new value needs a
 * case in both switches.
 */
package com.albevo.factory.power;

/**
 * The parts of a power train a builder colonist lays down.
 * {@link PowerPlacer} resolves each to a real {@code BlockState}.
 */
public enum PowerPart {
    WINDMILL_BEARING, // Create windmill_bearing
    SAIL_CORE,        // Create sail_frame
    SAIL,             // Create sail
    LARGE_COG,        // Create large_cogwheel
    SMALL_COG,        // Create cogwheel
    GEARBOX,          // Create gearbox
    SHAFT,            // Create shaft
    ENGINE_SHAFT,     // Create shaft feeding the steam engine, fixed on the Z axis
    STEAM_ENGINE,     // Create steam_engine
    TANK,             // Create fluid_tank (boiler)
    MAGMA,            // magma_block
    BURNER,           // Create blaze_burner
    WATER_PIPE        // Create fluid_pipe
}
