package com.albevo.factory.windmill.layout;

import com.albevo.farm.layout.Facing;

/** One placed block. {@code facing} orients rotatable parts (doors, shafts,
 *  sails, hut). */
public record WindmillCell(int x, int y, int z, WindmillPart part, Facing facing) {}
