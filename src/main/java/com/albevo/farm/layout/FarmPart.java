/*
 * Lists every block kind a farm cell can be; FarmPlacer maps each one to a block state.
 */
package com.albevo.farm.layout;

/** Part vocabulary of the Create farm and the tree farm. */
public enum FarmPart {
    /** soil under a crop or a tree plot: the crop's soil, dirt under trees */
    SOIL,
    /** a crop spot, one above its soil */
    CROP,
    /** water source that keeps the farmland moist */
    WATER,
    /** the spot a sapling is planted on and a tree grows from */
    TREE_PLOT,
    RACK,
    CONTROLLER,
    GEARBOX,
    /** disengaged by the controller's redstone while the arm rests */
    CLUTCH,
    /** set by the driver: unpowered drives the arm out, powered brings it back */
    GEARSHIFT,
    GANTRY_SHAFT,
    GANTRY_CARRIAGE,
    /** linear chassis row carrying the arm's tools */
    CHASSIS,
    HARVESTER,
    SAW,
    DEPLOYER,
    /** chest riding on the arm; holds the harvest until the arm is home */
    CONTRAPTION_CHEST,
    /** level 1 only: the windmill */
    WINDMILL_BEARING,
    SAIL_FRAME,
    SAIL,
    HUT
}
