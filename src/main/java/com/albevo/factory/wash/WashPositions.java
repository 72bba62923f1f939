/*
 * Holds every world position the gravel wash uses. `of` builds it from the level's layout and the
 * hut's placement. The private Mapper takes the layout's first HUT cell as origin: it subtracts
 * the hut's layout coordinates, applies the rotation and mirror, and adds the anchor. Power-train
 * cells, which are relative to the drive point, are first shifted to the drive point at layout
 * (-3,6,-2). Positions that exist only on some levels are null elsewhere: the windmill bearing
 * outside level 1, and the second depot, water and gearshift when there is one wash line.
 */
package com.albevo.factory.wash;

import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerPlant;
import com.albevo.factory.power.PowerTrain;
import com.albevo.factory.wash.layout.WashCell;
import com.albevo.factory.wash.layout.WashLayout;
import com.albevo.factory.wash.layout.WashPart;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Every position the gravel wash touches, mapped from the layout into the world
 * through the hut's position and its rotation and mirror.
 */
public record WashPositions(BlockPos hopper, BlockPos buffer, BlockPos depot, BlockPos rack, BlockPos water,
        BlockPos controller, BlockPos driveGearbox, @Nullable BlockPos windmillBearing, BlockPos fanGearshift,
        RotationMirror rotationMirror,
        BlockPos min, BlockPos max, PowerPlant.Positions power,
        @Nullable BlockPos depot2, @Nullable BlockPos water2, @Nullable BlockPos fanGearshift2,
        List<BlockPos> oldSails) {

    /** The drive gearbox and the fan gearshift, in layout coordinates. */
    private static final int[] DRIVE = {-3, 4, -2};
    /**
     * The drive gearbox sits two blocks below the power train's drive point at layout (-3,6,-2).
     */
    private static final int[] FAN_GEARSHIFT = {-3, 1, 0};

    /**
     * @param anchor the hut's position in the world
     */
    public static WashPositions of(int level, BlockPos anchor, RotationMirror rotationMirror) {
        // The first HUT cell is the origin, so it maps exactly onto `anchor`. A layout without a
        // HUT cell fails on `get(0)`.
        var layout = WashLayout.of(level);
        var hut = layout.cells(WashPart.HUT).get(0);
        var map = new Mapper(hut, anchor, rotationMirror);

        // After rotation or mirroring, the mapped corners may no longer have the smaller value on
        // every axis, so min and max are taken per axis below.
        var lo = map.of(layout.minX(), layout.minY(), layout.minZ());
        var hi = map.of(layout.maxX(), layout.maxY(), layout.maxZ());

        // Power positions come from the layout's power train.
        var train = layout.power();
        var bearing = bearing(map, level, train);
        var power = plant(map, level, train);
        // Level 1 has no old sails to clear. Other levels map `PowerPlant.oldSailCells` through
        // the power-train mapping.
        var oldSails = level == 1
                ? List.<BlockPos>of()
                : PowerPlant.oldSailCells(4, WashLayout.FLOOR_DY).stream().map(map::power).toList();

        // The second wash line only exists on levels with more than one line.
        boolean second = WashLayout.washLines(level) > 1;
        // Each part position is that part's first cell in the layout. A layout lacking the part
        // fails on `get(0)`.
        return new WashPositions(map.of(layout, WashPart.HOPPER),
                map.of(layout, WashPart.BUFFER),
                map.of(layout, WashPart.DEPOT),
                map.of(layout, WashPart.RACK),
                map.of(layout, WashPart.WATER),
                map.of(layout, WashPart.CONTROLLER),
                map.of(DRIVE[0], DRIVE[1], DRIVE[2]), bearing,
                map.of(FAN_GEARSHIFT[0], FAN_GEARSHIFT[1], FAN_GEARSHIFT[2]), rotationMirror,
                new BlockPos(Math.min(lo.getX(), hi.getX()), Math.min(lo.getY(), hi.getY()), Math.min(lo.getZ(), hi.getZ())),
                new BlockPos(Math.max(lo.getX(), hi.getX()), Math.max(lo.getY(), hi.getY()), Math.max(lo.getZ(), hi.getZ())),
                power, second ? map.of(WashLayout.LINE2_X, 1, WashLayout.DEPOT2_Z) : null,
                second ? map.of(WashLayout.LINE2_X, 1, WashLayout.WATER2_Z) : null,
                second ? map.of(WashLayout.LINE2_X, 1, WashLayout.FAN2_GEARSHIFT_Z) : null, oldSails);
    }

    // Only level 1 has a windmill bearing; the other levels get null.

    @Nullable
    private static BlockPos bearing(Mapper map, int level, PowerTrain train) {
        // On level 1 the bearing cell (-4,4,-5) maps to layout (-7,10,-7) before the hut offset is
        // applied.
        return level == 1 ? map.power(train.cell(PowerPart.WINDMILL_BEARING)) : null;
    }

    @Nullable
    public BlockPos windmillBearing() {
        // Null on levels 2 and 3.
        return windmillBearing;
    }

    @Nullable
    public BlockPos depot2() {
        // Null when the level has a single wash line, like `water2` and `fanGearshift2` below.
        return depot2;
    }

    @Nullable
    public BlockPos water2() {
        return water2;
    }

    @Nullable
    public BlockPos fanGearshift2() {
        return fanGearshift2;
    }

    private static PowerPlant.Positions plant(Mapper map, int level, PowerTrain train) {
        // Level 1 has no boiler, so it gets the NONE positions.
        if (level == 1) {
            return PowerPlant.Positions.NONE;
        }
        // Never null here, because `boiler` always adds a heater on levels 2 and 3.
        PowerTrain.PowerCell heater = train.heater();
        return new PowerPlant.Positions(
                map.power(train.cells(PowerPart.TANK).get(0)),
                map.power(train.cell(PowerPart.STEAM_ENGINE)),
                map.power(train.cell(PowerPart.ENGINE_SHAFT)),
                // Only the burner gets a position; magma has none.
                heater.part() == PowerPart.BURNER ? map.power(heater) : null,
                map.of(WashLayout.DRIVE_X, WashLayout.DRIVE_Y, WashLayout.DRIVE_Z));
    }

    private record Mapper(WashCell hut, BlockPos anchor, RotationMirror rotationMirror) {

        BlockPos of(WashLayout layout, WashPart part) {
            var cell = layout.cells(part).get(0);
            return of(cell.x(), cell.y(), cell.z());
        }

        /** Power train cells are relative to the drive point at (-3,6,-2) in the layout. */
        BlockPos power(PowerTrain.PowerCell cell) {
            // A cell at drive-point offset (-2,-4,-3), the lowest tank, becomes layout (-5,2,-5)
            // before the hut offset is applied.
            return of(WashLayout.DRIVE_X + cell.x(), WashLayout.DRIVE_Y + cell.y(), WashLayout.DRIVE_Z + cell.z());
        }

        BlockPos of(int x, int y, int z) {
            // Rotation and mirroring apply to the offset from the hut, so the hut stays fixed at
            // the anchor while everything else turns around it.
            return anchor.offset(rotationMirror.applyToPos(
                    new BlockPos(x - hut.x(), y - hut.y(), z - hut.z())));
        }
    }
}
