/*
 * Enumerates the roles a wash plant cell can take, each mapped to one blockstate by the placer.
 */
package com.albevo.factory.wash.layout;

/** Gravel wash plant parts. */
public enum WashPart {
    FLOOR,
    GLASS,
    WATER,
    CRUSHING_WHEEL,
    HOPPER,
    CHUTE,
    BUFFER,
    DEPOT,
    FAN,
    RACK,
    GEARBOX,
    SHAFT,
    GEARSHIFT,
    REDSTONE_BLOCK,  // powers the gearshift
    CLUTCH,
    CONTROLLER,
    HUT
}
