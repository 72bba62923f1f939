/*
 * Builds the layout for a level and maps its key cells into world space. Callers get the bearing,
 * clutch, output and controller positions plus an axis-aligned bounding box. Every position goes
 * through the same hut-relative rotate-and-offset step.
 */
package com.albevo.factory.windmill;

import com.albevo.factory.windmill.layout.WindmillCell;
import com.albevo.factory.windmill.layout.WindmillLayout;
import com.albevo.factory.windmill.layout.WindmillPart;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.function.Function;

import net.minecraft.core.BlockPos;

/** Derives a plant's world positions from its hut's world position and the hut's orientation.
 *  Layout cells are placed relative to the hut cell; {@code min} and {@code max} bound the
 *  rotated layout. */
public record WindmillPositions(
        BlockPos bearing,
        BlockPos clutch,
        BlockPos output,
        BlockPos controller,
        BlockPos min,
        BlockPos max,
        RotationMirror rotationMirror) {

    public static WindmillPositions of(int level, BlockPos hutWorld, RotationMirror rotationMirror) {
        WindmillLayout layout = WindmillLayout.of(level);
        // The layout must hold at least one HUT, BEARING, CLUTCH and CONTROLLER cell, and only the
        // first of each is used.
        WindmillCell hut = layout.cells(WindmillPart.HUT).get(0);
        Function<WindmillCell, BlockPos> map = c -> of(hut, hutWorld, rotationMirror, c.x(), c.y(), c.z());
        // Only two opposite corners are mapped. After rotation or mirroring they may swap on an
        // axis, and the component-wise min and max below undo that.
        BlockPos a = of(hut, hutWorld, rotationMirror, layout.minX(), layout.minY(), layout.minZ());
        BlockPos b = of(hut, hutWorld, rotationMirror, layout.maxX(), layout.maxY(), layout.maxZ());
        return new WindmillPositions(
                map.apply(layout.cells(WindmillPart.BEARING).get(0)),
                map.apply(layout.cells(WindmillPart.CLUTCH).get(0)),
                map.apply(layout.output()),
                map.apply(layout.cells(WindmillPart.CONTROLLER).get(0)),
                new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())),
                rotationMirror);
    }

    private static BlockPos of(WindmillCell hut, BlockPos hutWorld, RotationMirror rm, int x, int y, int z) {
        // The cell is taken relative to the hut, rotated and mirrored, then added to the hut's
        // world position. E.g. with no rotation, hut cell (2,0,3) at world (100,64,200) puts cell
        // (2,5,1) at (100,69,198).
        return hutWorld.offset(rm.applyToPos(new BlockPos(x - hut.x(), y - hut.y(), z - hut.z())));
    }
}
