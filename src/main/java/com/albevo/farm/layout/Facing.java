/*
 * The six directions a layout cell can face. Layouts stay free of Minecraft types by using this
 * enum; CobblePlacer.direction maps each constant to a Direction with a switch that has no default,
 * so the set must stay exactly these six.
 */
package com.albevo.farm.layout;

/** Direction a layout cell faces, independent of Minecraft's {@code Direction}. */
public enum Facing {
    NORTH, SOUTH, EAST, WEST, UP, DOWN
}
