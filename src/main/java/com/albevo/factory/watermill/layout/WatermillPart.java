/*
 * Kinds of block a plan cell can hold. WatermillLayout assigns them, and WatermillPositions picks
 * out the WHEEL, CLUTCH, CONTROLLER and HUT cells.
 */
package com.albevo.factory.watermill.layout;

public enum WatermillPart {
    FLOOR,
    HOUSE_FLOOR,
    WALL,
    POST,
    BEAM,
    ROOF,
    DOOR_LOWER,
    DOOR_UPPER,
    TROUGH,
    WATER,
    WHEEL,
    WHEEL_RIM,
    FLOW,
    SHAFT,
    CLUTCH,
    CONTROLLER,
    HUT,
}
