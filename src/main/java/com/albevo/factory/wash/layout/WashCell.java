package com.albevo.factory.wash.layout;

import com.albevo.farm.layout.Facing;

/** One positioned gravel-wash-plant cell. */
public record WashCell(int x, int y, int z, WashPart part, Facing facing) {
}
