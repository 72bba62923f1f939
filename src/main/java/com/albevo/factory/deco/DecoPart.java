/*
 * Lists the createdeco decoration parts; DecoPalette turns each part plus a level into a block id,
 * and the last four are wall-mounted decals.
 */
package com.albevo.factory.deco;

/**
 * The createdeco decoration parts a builder colonist can place. The material
 * tier of each part is chosen by level in {@link DecoPalette}.
 */
public enum DecoPart {
    SHEET,
    WINDOW,
    SUPPORT,
    CATWALK,
    RAILING,
    LAMP,
    LAMP_WARN,
    BARS,
    /* ---- wall-mounted decals ---- */
    DECAL_FIRE,
    DECAL_FLUID,
    DECAL_ELECTRIC,
    DECAL_CROSS
}
