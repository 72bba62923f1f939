/*
 * Maps the local layout to world positions for one built factory. Each local point is taken
 * relative to the hut's local position, rotated and mirrored by the RotationMirror, then added to
 * the hut's world position. Level 1 records only the windmill bearing. Higher levels instead get
 * steam power positions and the old sail cells the driver clears. deployers and depots come from
 * the same local lists, so they match line by line and station by station.
 */
package com.albevo.precision;

import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerPlant;
import com.albevo.factory.power.PowerTrain;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * World positions of a built precision factory's machines, from the hut's position and rotation.
 */
public record PrecisionPositions(
    BlockPos press,
    BlockPos pressDepot,
    List<List<BlockPos>> deployers,
    List<List<BlockPos>> depots,
    BlockPos controller,
    PowerPlant.Positions power,
    /** The windmill bearing at level 1, otherwise null. */
    @Nullable BlockPos windmillBearing,
    /** Old sail positions to clear above level 1. */
    List<BlockPos> oldSails
) {
    public static PrecisionPositions of(int level, BlockPos hut, RotationMirror rm) {
        // For example, the local press at (1, 3, 1) minus HUT (-2, 1, 2) gives (3, 2, -1), which
        // is then rotated and added to the hut.
        Function<BlockPos, BlockPos> w = local -> hut.offset(rm.applyToPos(local.subtract(PrecisionLayout.HUT)));
        // Power cells are given relative to the drive, so they are shifted to local coordinates
        // before the same mapping.
        Function<PowerTrain.PowerCell, BlockPos> pw = c -> w.apply(PrecisionLayout.DRIVE.offset(c.x(), c.y(), c.z()));
        var train = PrecisionLayout.power(level);
        var power = PowerPlant.Positions.NONE;
        BlockPos windmillBearing = null;
        List<BlockPos> oldSails = List.of();
        if (level == 1) {
            windmillBearing = pw.apply(train.cell(PowerPart.WINDMILL_BEARING));
        } else {
            // Above level 1 no bearing is recorded, and the windmill's old sail cells are listed
            // for clearing.
            oldSails = PowerPlant.oldSailCells(4, PrecisionLayout.FLOOR_DY).stream().map(pw).toList();
            var heater = train.heater();
            // Only the first tank is recorded. The burner position is null unless the heater is a
            // burner.
            power = new PowerPlant.Positions(
                pw.apply(train.cells(PowerPart.TANK).get(0)),
                pw.apply(train.cell(PowerPart.STEAM_ENGINE)),
                pw.apply(train.cell(PowerPart.ENGINE_SHAFT)),
                heater.part() == PowerPart.BURNER ? pw.apply(heater) : null,
                w.apply(PrecisionLayout.DRIVE)
            );
        }
        var deployers = PrecisionLayout.deployers(level).stream()
            .map(l -> l.stream().map(w).toList()).toList();
        var depots = PrecisionLayout.deployers(level).stream()
            .map(l -> l.stream().map(d -> w.apply(PrecisionLayout.depotUnder(d))).toList()).toList();
        return new PrecisionPositions(w.apply(PrecisionLayout.PRESS),
            w.apply(PrecisionLayout.depotUnder(PrecisionLayout.PRESS)), deployers, depots,
            w.apply(PrecisionLayout.CONTROLLER), power, windmillBearing, oldSails);
    }

    @Nullable
    public BlockPos windmillBearing() {
        return windmillBearing;
    }
}
