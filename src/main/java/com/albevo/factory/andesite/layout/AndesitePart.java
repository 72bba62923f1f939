/*
 * Kinds of cell in the andesite layout; the placer maps each to a block state.
 */
package com.albevo.factory.andesite.layout;

/**
 * What occupies one cell of the andesite factory layout.
 */
public enum AndesitePart {
    FLOOR,
    BASIN,
    PRESS,
    SHAFT,
    PIPE,
    RACK,
    CONTROLLER,
    HUT
}
