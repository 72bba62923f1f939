/*
 * Lists every block kind a cobblestone factory cell can be.
 */
package com.albevo.factory.cobble.layout;

/**
 * Part vocabulary of the cobblestone farm.
 */
public enum CobblePart {
    WALL, COVER, LAVA, WATER, DRILL, HOPPER, RACK, GEARBOX, CLUTCH, CONTROLLER, SHAFT, HUT
}
