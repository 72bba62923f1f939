/*
 * Maps the local cells of a cobble layout to world positions for a given hut position and
 * rotation/mirror. Every conversion goes through Mapper, which shifts a cell so the layout's hut
 * cell is the origin, applies the rotation/mirror, then adds the hut's world position. Level 1
 * gets a windmill bearing and no power-plant positions; higher levels get power-plant positions
 * and the old sail cells instead.
 */
package com.albevo.factory.cobble;

import com.albevo.factory.cobble.layout.CobbleCell;
import com.albevo.factory.cobble.layout.CobbleLayout;
import com.albevo.factory.cobble.layout.CobblePart;
import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerPlant;
import com.albevo.factory.power.PowerTrain;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Pure geometry: hut world position + rotation -> world positions of the
 * functional cells of a {@link CobbleLayout}.
 */
public record CobblePositions(
    List<BlockPos> lava,
    List<BlockPos> racks,
    List<BlockPos> hoppers,
    List<BlockPos> drills,
    BlockPos controller,
    BlockPos driveGearbox,
    /** Level 1 only. */
    @Nullable BlockPos windmillBearing,
    BlockPos min,
    BlockPos max,
    /** {@link PowerPlant.Positions#NONE} at level 1. */
    PowerPlant.Positions power,
    /** Empty at level 1. */
    List<BlockPos> oldSails
) {

    /**
     * Local position of the drive gearbox; the power train is anchored two blocks above it, at y
     * 4.
     */
    private static final int DRIVE_X = -2, DRIVE_Y = 2, DRIVE_Z = 1;

    public static CobblePositions of(int level, BlockPos hutWorld,
                                     RotationMirror rotationMirror) {
        CobbleLayout layout = CobbleLayout.of(level);
        // The layout must contain a hut cell, or get(0) throws; only the first hut cell is used.
        CobbleCell hut = layout.cells(CobblePart.HUT).get(0);
        Mapper map = new Mapper(hut, hutWorld, rotationMirror);
        // Rotation can swap the corners, so normalize them below.
        BlockPos a = map.of(layout.minX(), layout.minY(), layout.minZ());
        BlockPos b = map.of(layout.maxX(), layout.maxY(), layout.maxZ());
        // Power cells and the bearing map through Mapper.power, all other cells through Mapper.of.
        // Level 1 gets the bearing, NONE and no sails; other levels get a null bearing, real power
        // positions and the mapped old sail cells.
        return new CobblePositions(
            layout.cells(CobblePart.LAVA).stream().map(map::of).toList(),
            layout.cells(CobblePart.RACK).stream().map(map::of).toList(),
            layout.cells(CobblePart.HOPPER).stream().map(map::of).toList(),
            layout.cells(CobblePart.DRILL).stream().map(map::of).toList(),
            map.of(layout.cells(CobblePart.CONTROLLER).get(0)),
            map.of(DRIVE_X, DRIVE_Y, DRIVE_Z),
            level == 1 ? map.power(layout.power().cell(PowerPart.WINDMILL_BEARING)) : null,
            new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                         Math.min(a.getZ(), b.getZ())),
            new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()),
                         Math.max(a.getZ(), b.getZ())),
            level == 1 ? PowerPlant.Positions.NONE : power(layout.power(), map),
            level == 1 ? List.of() : PowerPlant.oldSailCells(4, CobbleLayout.FLOOR_DY).stream()
                .map(map::power).toList()
        );
    }

    private static PowerPlant.Positions power(
            PowerTrain train, Mapper map) {
        // The heater position is recorded only when its part is BURNER; any other heater part
        // leaves it null.
        var h = train.heater();
        // The last argument is the power-train anchor itself, local (-2, 4, 1).
        return new PowerPlant.Positions(
            map.power(train.cells(PowerPart.TANK).get(0)),
            map.power(train.cell(PowerPart.STEAM_ENGINE)),
            map.power(train.cell(PowerPart.ENGINE_SHAFT)),
            h.part() == PowerPart.BURNER ? map.power(h) : null,
            map.of(DRIVE_X, CobbleLayout.A_Y, DRIVE_Z));
    }

    /** Null above level 1. */
    @Nullable public BlockPos windmillBearing() { return windmillBearing; }

    private record Mapper(CobbleCell hut, BlockPos hutWorld, RotationMirror rotationMirror) {
        /** Power train cells are relative to a point above the drive gearbox. */
        BlockPos power(PowerTrain.PowerCell c) {
            // Example: power cell (0, 1, 0) becomes layout point (-2, 5, 1) before the hut shift.
            return of(DRIVE_X + c.x(), CobbleLayout.A_Y + c.y(), DRIVE_Z + c.z());
        }

        BlockPos of(CobbleCell c) {
            return of(c.x(), c.y(), c.z());
        }

        BlockPos of(int x, int y, int z) {
            // Subtracting the hut cell makes the hut the pivot, so the hut cell itself maps to
            // hutWorld under any rotation.
            BlockPos local = new BlockPos(x - hut.x(), y - hut.y(), z - hut.z());
            return hutWorld.offset(rotationMirror.applyToPos(local));
        }
    }
}
