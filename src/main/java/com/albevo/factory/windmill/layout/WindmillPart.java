package com.albevo.factory.windmill.layout;

/** Semantic part of the windmill; {@link com.albevo.factory.windmill.place.WindmillPlacer}
 *  maps parts to concrete blocks. */
public enum WindmillPart {
    /** outer ground floor */
    FLOOR,
    /** ground floor inside the base walls */
    INNER_FLOOR,
    /** base walls */
    BASE_WALL,
    /** top course of the base walls (style 2) */
    BASE_TRIM,
    /** windows in the base walls (style 2) */
    WINDOW,
    /** door, lower half */
    DOOR_LOWER,
    /** door, upper half */
    DOOR_UPPER,
    /** decks (style 2) */
    DECK,
    /** railings */
    RAILING,
    /** tower posts */
    POST,
    /** tower wall panels */
    PANEL,
    /** horizontal log bands in the tower walls */
    BAND,
    /** roof rings */
    ROOF,
    /** spire on top of the roof (style 2) */
    SPIRE,
    /** lanterns on the front corners of the base */
    LANTERN,
    /** windmill bearing */
    BEARING,
    /** sail hub */
    HUB,
    /** sail */
    SAIL,
    /** sail frame */
    SAIL_FRAME,
    /** drive shafts */
    SHAFT,
    /** gearboxes */
    GEARBOX,
    /** clutch on the output run */
    CLUTCH,
    /** factory controller */
    CONTROLLER,
    /** windmill hut block */
    HUT
}
