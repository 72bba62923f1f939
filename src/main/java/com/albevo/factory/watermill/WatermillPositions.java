/*
 * Maps the watermill plan into world coordinates. of builds the layout for the given level, takes
 * its single HUT cell as the origin, and moves every other cell relative to it. It then applies
 * the rotation and mirror and adds the hut's world position. The result is the wheel, clutch,
 * output and controller blocks that WatermillDriver polls, plus a bounding box.
 */
package com.albevo.factory.watermill;

import com.albevo.factory.watermill.layout.WatermillCell;
import com.albevo.factory.watermill.layout.WatermillLayout;
import com.albevo.factory.watermill.layout.WatermillPart;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

/**
 * The world-space blocks the live device talks to, derived from the hut anchor and its
 * rotation and mirror.
 */
public record WatermillPositions(
        List<BlockPos> wheels,
        BlockPos clutch,
        BlockPos output,
        BlockPos controller,
        BlockPos min,
        BlockPos max
) {

    /**
     * Throws if level is outside 1 to WatermillLayout.MAX_LEVEL, because WatermillLayout.of
     * rejects it. The wheel list keeps layout order, which runs from x=0 eastward.
     */
    public static WatermillPositions of(int level, BlockPos hutWorld, RotationMirror rotationMirror) {
        WatermillLayout layout = WatermillLayout.of(level);
        WatermillCell hut = layout.cells(WatermillPart.HUT).get(0);

        Function<WatermillCell, BlockPos> map = cell ->
                of(hut, hutWorld, rotationMirror, cell.x(), cell.y(), cell.z());

        // The plan's corners are mapped like any other cell. With bounds x -8..4, y -2..6 and z
        // -4..4, the corners are (-8,-2,-4) and (4,6,4) before mapping.
        BlockPos lo = of(hut, hutWorld, rotationMirror, layout.minX(), layout.minY(), layout.minZ());
        BlockPos hi = of(hut, hutWorld, rotationMirror, layout.maxX(), layout.maxY(), layout.maxZ());

        // Rotation or mirroring can flip an axis, so mapped lo may exceed hi on any axis; taking
        // the min and max per axis restores an ordered box.
        return new WatermillPositions(
                layout.cells(WatermillPart.WHEEL).stream().map(map).toList(),
                map.apply(layout.cells(WatermillPart.CLUTCH).get(0)),
                map.apply(layout.output()),
                map.apply(layout.cells(WatermillPart.CONTROLLER).get(0)),
                new BlockPos(Math.min(lo.getX(), hi.getX()), Math.min(lo.getY(), hi.getY()), Math.min(lo.getZ(), hi.getZ())),
                new BlockPos(Math.max(lo.getX(), hi.getX()), Math.max(lo.getY(), hi.getY()), Math.max(lo.getZ(), hi.getZ()))
        );
    }

    /** Layout coordinates relative to the hut cell, rotated and mirrored, then placed at the hut in the world. */
    private static BlockPos of(WatermillCell hut, BlockPos hutWorld, RotationMirror rotationMirror, int x, int y, int z) {
        // With the hut at layout (-6,-1,-2) and no rotation, the clutch at (-3,0,0) maps to
        // hutWorld + (3,1,2), and the output shaft at (-8,0,0) maps to hutWorld + (-2,1,2).
        return hutWorld.offset(rotationMirror.applyToPos(new BlockPos(
                x - hut.x(),
                y - hut.y(),
                z - hut.z()
        )));
    }
}
