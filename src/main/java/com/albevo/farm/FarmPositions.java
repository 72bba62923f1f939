/*
 * Maps the cells of a farm layout to world positions for a hut's position and rotation/mirror.
 * Every position goes through Mapper: the layout's hut cell becomes the origin, the offset is
 * rotated and mirrored, then added to the hut's world position. Power train cells are first
 * shifted onto the layout's drive point. Level 1 gets the windmill bearing; levels 2 and 3 get
 * power plant positions and the level-1 sail cells to clear. A tree farm also carries its plots.
 */
package com.albevo.farm;

import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerPlant;
import com.albevo.factory.power.PowerTrain;
import com.albevo.farm.layout.Cell;
import com.albevo.farm.layout.CropType;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** World positions of one placed farm, derived from its {@link FarmLayout}. */
public record FarmPositions(
        List<BlockPos> crops,
        List<BlockPos> racks,
        BlockPos controller,
        BlockPos gearshift,
        BlockPos driveGearbox,
        BlockPos carriageHome,
        BlockPos carriageFar,
        /** Where the arm's chest stands while the arm is home. */
        BlockPos chest,
        @Nullable BlockPos windmillBearing,
        PowerPlant.Positions power,
        List<BlockPos> oldSails,
        BlockPos min,
        BlockPos max,
        RotationMirror rotationMirror,
        /** Null for a crop farm. */
        @Nullable Trees trees) {

    /** The tree farm's plots: where saplings go and trees grow. */
    public record Trees(List<BlockPos> plots) {}

    /** A Create farm; the shape is the same for every crop. */
    public static FarmPositions of(int level, BlockPos hutWorld, RotationMirror rotationMirror) {
        return of(FarmLayout.of(level, CropType.WHEAT), FarmLayout.of(1, CropType.WHEAT), hutWorld, rotationMirror);
    }

    /** A tree farm. */
    public static FarmPositions trees(int level, BlockPos hutWorld, RotationMirror rotationMirror) {
        return of(FarmLayout.trees(level), FarmLayout.trees(1), hutWorld, rotationMirror);
    }

    private static FarmPositions of(FarmLayout layout, FarmLayout levelOne, BlockPos hutWorld, RotationMirror rm) {
        Mapper map = new Mapper(layout.cells(FarmPart.HUT).get(0), hutWorld, rm);
        // Rotation can swap the corners, so they are normalized per axis.
        BlockPos a = map.of(layout.minX(), layout.minY(), layout.minZ());
        BlockPos b = map.of(layout.maxX(), layout.maxY(), layout.maxZ());
        Cell carriage = layout.cells(FarmPart.GANTRY_CARRIAGE).get(0);
        // The carriage stops under the last shaft cell, as far from home as the field is long.
        BlockPos far = map.of(carriage.x(), carriage.y(), carriage.z() + FarmLayout.length(layout.level()));

        PowerTrain train = layout.power();
        PowerPlant.Positions power = train == null ? PowerPlant.Positions.NONE : power(train, map);
        // From level 2 the sails of the level-1 windmill are left over once it stops.
        List<BlockPos> oldSails = train == null ? List.of() : levelOne.cells().stream()
                .filter(c -> c.part() == FarmPart.SAIL || c.part() == FarmPart.SAIL_FRAME)
                .map(map::of).toList();
        List<Cell> bearing = layout.cells(FarmPart.WINDMILL_BEARING);

        return new FarmPositions(
                layout.cells(FarmPart.CROP).stream().map(map::of).toList(),
                layout.cells(FarmPart.RACK).stream().map(map::of).toList(),
                map.of(layout.cells(FarmPart.CONTROLLER).get(0)),
                map.of(layout.cells(FarmPart.GEARSHIFT).get(0)),
                map.of(layout.cells(FarmPart.GEARBOX).get(0)),
                map.of(carriage),
                far,
                map.of(layout.cells(FarmPart.CONTRAPTION_CHEST).get(0)),
                bearing.isEmpty() ? null : map.of(bearing.get(0)),
                power,
                oldSails,
                new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())),
                rm,
                layout.trees() ? new Trees(layout.cells(FarmPart.TREE_PLOT).stream().map(map::of).toList()) : null);
    }

    private static PowerPlant.Positions power(PowerTrain train, Mapper map) {
        // Only a burner gets a position; magma needs no feeding.
        PowerTrain.PowerCell h = train.heater();
        return new PowerPlant.Positions(
                map.power(train.cells(PowerPart.TANK).get(0)),
                map.power(train.cell(PowerPart.STEAM_ENGINE)),
                map.power(train.cell(PowerPart.ENGINE_SHAFT)),
                h.part() == PowerPart.BURNER ? map.power(h) : null,
                map.of(FarmLayout.DRIVE_X, FarmLayout.DRIVE_Y, FarmLayout.DRIVE_Z));
    }

    /** Level 1 only. */
    @Nullable public BlockPos windmillBearing() { return windmillBearing; }

    /** Null for a crop farm. */
    @Nullable public Trees trees() { return trees; }

    private record Mapper(Cell hut, BlockPos hutWorld, RotationMirror rotationMirror) {
        /** Power train cells are relative to the drive point. */
        BlockPos power(PowerTrain.PowerCell c) {
            return of(FarmLayout.DRIVE_X + c.x(), FarmLayout.DRIVE_Y + c.y(), FarmLayout.DRIVE_Z + c.z());
        }

        BlockPos of(Cell c) {
            return of(c.x(), c.y(), c.z());
        }

        BlockPos of(int x, int y, int z) {
            // The hut cell maps onto hutWorld under any rotation.
            return hutWorld.offset(rotationMirror.applyToPos(new BlockPos(x - hut.x(), y - hut.y(), z - hut.z())));
        }
    }
}
