/*
 * One positioned block of a farm layout: where it is, what part it is and which way it faces.
 */
package com.albevo.farm.layout;

/** One block of a farm in layout coordinates (see {@link FarmLayout}). */
public record Cell(int x, int y, int z, FarmPart part, Facing facing) {}
