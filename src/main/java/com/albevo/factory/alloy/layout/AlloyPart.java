package com.albevo.factory.alloy.layout;

/**
 * Roles for the Create alloy-mixing line.
 */
public enum AlloyPart {
    /** Floor cell. */
    FLOOR,
    /** Basin under a mixer. */
    BASIN,
    /** Mechanical mixer above a basin. */
    MIXER,
    /** Cogwheel driving the mixers. */
    COG,
    /** Vertical shaft from the cog up to the power train. */
    SHAFT,
    /** Output rack. */
    RACK,
    /** Factory controller block. */
    CONTROLLER,
    /** Alloy factory hut block. */
    HUT
}
