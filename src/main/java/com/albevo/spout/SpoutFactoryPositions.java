/*
 * Converts the factory's local layout into the world positions the driver works on, for one hut
 * placement and level. `of` moves every local position so the hut becomes the origin, applies the
 * hut's rotation and mirror, and adds the hut's world position. The level chooses between a
 * windmill bearing and a full set of power-plant positions with old sail cells to clear.
 */
package com.albevo.spout;

import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerPlant;
import com.albevo.factory.power.PowerTrain;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * World positions of the built factory, derived from the hut's world
 * position and its rotation.
 */
public record SpoutFactoryPositions(
        BlockPos tank,
        BlockPos pump,
        BlockPos intake,
        List<BlockPos> depots,
        List<BlockPos> spouts,
        BlockPos controller,
        PowerPlant.Positions power,
        // the windmill bearing at level 1; null otherwise
        @Nullable BlockPos windmillBearing,
        // old sail cells to clear above level 1
        List<BlockPos> oldSails) {
    /**
     * For example, the local `HUT` maps to `hutWorld` itself. `TANK` becomes the offset (1,0,−3)
     * before rotation.
     */
    public static SpoutFactoryPositions of(int level, BlockPos hutWorld, RotationMirror rm) {
        Function<BlockPos, BlockPos> w = local ->
                hutWorld.offset(rm.applyToPos(local.subtract(SpoutFactoryLayout.HUT)));
        // power cells are relative to the drive
        Function<PowerTrain.PowerCell, BlockPos> pw = c ->
                w.apply(SpoutFactoryLayout.DRIVE.offset(c.x(), c.y(), c.z()));
        // Its cells are given relative to `DRIVE`, hence `pw`.
        PowerTrain t = SpoutFactoryLayout.power(level);
        PowerPlant.Positions power = PowerPlant.Positions.NONE;
        BlockPos bearing = null;
        List<BlockPos> oldSails = List.of();
        // At level 1, only the bearing is set and `power` stays `NONE`. Every other level fills
        // `power` and the old sails and leaves the bearing null.
        if (level == 1) {
            bearing = pw.apply(t.cell(PowerPart.WINDMILL_BEARING));
        } else {
            // The cells are mapped through `pw` like the train's own cells, so they are relative
            // to the drive.
            oldSails = PowerPlant.oldSailCells(4, SpoutFactoryLayout.FLOOR_DY).stream().map(pw).toList();
            var heater = t.heater();
            power = new PowerPlant.Positions(
                    pw.apply(t.cells(PowerPart.TANK).get(0)), pw.apply(t.cell(PowerPart.STEAM_ENGINE)),
                    pw.apply(t.cell(PowerPart.ENGINE_SHAFT)),
                    // only a burner heater has a block position to tend
                    heater.part() == PowerPart.BURNER ? pw.apply(heater) : null,
                    w.apply(SpoutFactoryLayout.DRIVE));
        }
        // Spouts come from the same depot list two blocks up, which keeps both lists the same
        // length and paired by index.
        List<BlockPos> depots = SpoutFactoryLayout.depots(level).stream().map(w).toList();
        return new SpoutFactoryPositions(
                w.apply(SpoutFactoryLayout.TANK),
                w.apply(SpoutFactoryLayout.PUMP),
                w.apply(SpoutFactoryLayout.INTAKE),
                depots,
                SpoutFactoryLayout.depots(level).stream().map(d -> w.apply(d.above(2))).toList(),
                w.apply(SpoutFactoryLayout.CONTROLLER),
                power,
                bearing,
                oldSails);
    }

    @Nullable
    public BlockPos windmillBearing() {
        return windmillBearing;
    }
}
