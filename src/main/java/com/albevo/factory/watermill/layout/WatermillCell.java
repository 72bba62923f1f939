/*
 * One plan cell: layout coordinates, its part and its facing.
 */
package com.albevo.factory.watermill.layout;

import com.albevo.farm.layout.Facing;

public record WatermillCell(int x, int y, int z, WatermillPart part, Facing facing) {
}
