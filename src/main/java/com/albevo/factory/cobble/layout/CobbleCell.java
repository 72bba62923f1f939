package com.albevo.factory.cobble.layout;

import com.albevo.farm.layout.Facing;

/** One block of the cobblestone farm in canonical coordinates (see {@link CobbleLayout}). */
public record CobbleCell(int x, int y, int z, CobblePart part, Facing facing) {}
