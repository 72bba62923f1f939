package com.albevo.factory.alloy.layout;

import com.albevo.farm.layout.Facing;

/** One authored cell relative to the footprint origin. */
public record AlloyCell(int x, int y, int z, AlloyPart part, Facing facing) {}
