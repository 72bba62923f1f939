/*
 * One block of the andesite layout: local position, part, facing.
 */
package com.albevo.factory.andesite.layout;

import com.albevo.farm.layout.Facing;

public record AndesiteCell(int x, int y, int z, AndesitePart part, Facing facing) {}
