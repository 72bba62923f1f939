/*
 * Builds the world positions of one alloy factory from the level's layout. Every layout cell is
 * taken relative to the layout's hut cell, passed through the build's rotation and mirror, and
 * added to the hut's world position. Power-train cells are first shifted into layout space. Level
 * 1 gets only a windmill bearing, while higher levels get a steam power plant and a list of old
 * sail positions to clear.
 */
package com.albevo.factory.alloy;

import com.albevo.factory.alloy.layout.AlloyCell;
import com.albevo.factory.alloy.layout.AlloyLayout;
import com.albevo.factory.alloy.layout.AlloyPart;
import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerPlant;
import com.albevo.factory.power.PowerTrain;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * The world coordinates of one built alloy factory: parts are read from the
 * {@link AlloyLayout} and mapped from the hut block with the build's rotation/mirror.
 */
public record AlloyPositions(List<BlockPos> basins, List<BlockPos> mixers, BlockPos rack,
                             BlockPos controller, BlockPos min, BlockPos max,
                             PowerPlant.Positions power, @Nullable BlockPos windmillBearing,
                             List<BlockPos> oldSails) {

    public static AlloyPositions of(int level, BlockPos hutWorld, RotationMirror rotationMirror) {
        AlloyLayout layout = AlloyLayout.of(level);
        AlloyCell hut = layout.cells(AlloyPart.HUT).get(0);
        Mapper map = new Mapper(hut, hutWorld, rotationMirror);
        // The corners are mapped first and then ordered per axis below, because rotation or
        // mirroring can swap which corner is smaller.
        BlockPos a = map.of(layout.minX(), layout.minY(), layout.minZ());
        BlockPos b = map.of(layout.maxX(), layout.maxY(), layout.maxZ());
        PowerTrain t = layout.power();
        PowerPlant.Positions power = PowerPlant.Positions.NONE;
        BlockPos bearing = null;
        List<BlockPos> oldSails = List.of();
        // Level 1 keeps power at NONE with no old sails; other levels leave the bearing null.
        if (level == 1) {
            bearing = map.power(t.cell(PowerPart.WINDMILL_BEARING));
        } else {
            oldSails = PowerPlant.oldSailCells(4, AlloyLayout.FLOOR_DY).stream().map(map::power).toList();
            PowerTrain.PowerCell heater = t.heater();
            // The burner position is null when the heater is some other part; the last argument is
            // the world position of power-train cell (0, 0, 0).
            power = new PowerPlant.Positions(map.power(t.cells(PowerPart.TANK).get(0)), map.power(t.cell(PowerPart.STEAM_ENGINE)),
                    map.power(t.cell(PowerPart.ENGINE_SHAFT)),
                    heater.part() == PowerPart.BURNER ? map.power(heater) : null,
                    map.of(AlloyLayout.DRIVE_X, AlloyLayout.DRIVE_Y, AlloyLayout.DRIVE_Z));
        }
        return new AlloyPositions(
                layout.cells(AlloyPart.BASIN).stream().map(c -> map.of(c.x(), c.y(), c.z())).toList(),
                layout.cells(AlloyPart.MIXER).stream().map(c -> map.of(c.x(), c.y(), c.z())).toList(),
                map.of(layout, AlloyPart.RACK), map.of(layout, AlloyPart.CONTROLLER),
                new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())),
                power, bearing, oldSails);
    }

    /**
     * Returns the first of the layout's basins; a layout with none makes this throw.
     */
    public BlockPos basin() {
        return basins.get(0);
    }

    /**
     * Returns the first mixer, the one AlloyDriver checks for rotation.
     */
    public BlockPos mixer() {
        return mixers.get(0);
    }

    @Nullable
    public BlockPos windmillBearing() {
        return windmillBearing;
    }

    private record Mapper(AlloyCell hut, BlockPos hutWorld, RotationMirror rotationMirror) {
        BlockPos of(AlloyLayout layout, AlloyPart part) {
            AlloyCell c = layout.cells(part).get(0);
            return of(c.x(), c.y(), c.z());
        }

        /** Power train cells sit at offset (1, 6, 0) in layout space. */
        BlockPos power(PowerTrain.PowerCell c) {
            return of(AlloyLayout.DRIVE_X + c.x(), AlloyLayout.DRIVE_Y + c.y(), AlloyLayout.DRIVE_Z + c.z());
        }

        /**
         * Example: with the hut at layout (2, 0, 3), cell (5, 1, 3) becomes relative (3, 1, 0)
         * before rotation and mirroring, then is offset by the hut's world position.
         */
        BlockPos of(int x, int y, int z) {
            return hutWorld.offset(rotationMirror.applyToPos(new BlockPos(
                    x - hut.x(), y - hut.y(), z - hut.z())));
        }
    }
}
