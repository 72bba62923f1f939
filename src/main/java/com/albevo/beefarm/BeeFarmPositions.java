/*
 * Turns the local layout of a honey farm at a given level into world positions for one placed
 * instance, from the hut's world position and the structure's rotation and mirror. Every position
 * passes through one mapping, subtract HUT, apply the rotation and mirror, add the hut's world
 * position, so it matches where BeeFarmLayout placed blocks. Which power fields are filled depends
 * on the level: level 1 gets only a windmill bearing, any other level gets power plant positions
 * and old sail cells. BeeFarmDriver reads these fields each step.
 */
package com.albevo.beefarm;

import com.albevo.factory.power.PowerPart;
import com.albevo.factory.power.PowerPlant;
import com.albevo.factory.power.PowerTrain;
import com.ldtteam.structurize.api.RotationMirror;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * World cells of one placed honey farm, derived from the same local frame {@link BeeFarmLayout}
 * draws in, so the positions cannot drift from the layout that placed them.
 *
 * <p>Level 1 is driven by a windmill bearing; higher levels use a {@link PowerPlant} and list the
 * old sail cells to clear.
 */
public record BeeFarmPositions(
        List<BlockPos> hives,
        List<BlockPos> tankCells,
        BlockPos tank,
        BlockPos pump,
        BlockPos outlet,
        BlockPos controller,
        BlockPos min,
        BlockPos max,
        Set<BlockPos> farmCells,
        PowerPlant.Positions power,
        @Nullable BlockPos windmillBearing,
        List<BlockPos> oldSails) {

    public static BeeFarmPositions of(int level, BlockPos hutWorld, RotationMirror rm) {
        // HUT maps onto hutWorld itself; every other cell keeps its offset from the hut, turned
        // and mirrored by rm.
        Function<BlockPos, BlockPos> w =
                local -> hutWorld.offset(rm.applyToPos(local.subtract(BeeFarmLayout.HUT)));
        // Power train cells are relative to the drive.
        Function<PowerTrain.PowerCell, BlockPos> pw =
                cell -> w.apply(BeeFarmLayout.DRIVE.offset(cell.x(), cell.y(), cell.z()));

        PowerTrain train = BeeFarmLayout.power(level);
        PowerPlant.Positions power = PowerPlant.Positions.NONE;
        BlockPos windmillBearing = null;
        List<BlockPos> oldSails = List.of();
        // Only level 1 takes this branch; every other value takes the power plant path.
        if (level == 1) {
            windmillBearing = pw.apply(train.cell(PowerPart.WINDMILL_BEARING));
        } else {
            // The sail cells use the fixed argument 4 rather than level, mapped through the same
            // drive-relative path as the train.
            oldSails = PowerPlant.oldSailCells(4, BeeFarmLayout.FLOOR_DY).stream()
                    .map(pw).toList();
            PowerTrain.PowerCell heater = train.heater();
            // The burner position is null when the train's heater is not a BURNER; the last field
            // is DRIVE mapped directly, with no power-cell offset.
            power = new PowerPlant.Positions(
                    pw.apply(train.cells(PowerPart.TANK).get(0)),
                    pw.apply(train.cell(PowerPart.STEAM_ENGINE)),
                    pw.apply(train.cell(PowerPart.ENGINE_SHAFT)),
                    heater.part() == PowerPart.BURNER ? pw.apply(heater) : null,
                    w.apply(BeeFarmLayout.DRIVE));
        }

        // Only the local box's two corners are mapped, not every cell.
        BlockPos[] b = BeeFarmLayout.bounds(level);
        BlockPos corner0 = w.apply(b[0]);
        BlockPos corner1 = w.apply(b[1]);

        // Collects every placed cell in world space; Set.copyOf below turns it into an
        // unmodifiable set.
        Set<BlockPos> farm = new HashSet<>();
        for (BlockPos p : BeeFarmLayout.blocks(level).keySet()) {
            farm.add(w.apply(p));
        }

        // Rotation and mirror can swap which mapped corner is lower: with HUT x -2, local x -7 and
        // 4 become -5 and 6 relative to the hut, and a 180 degree turn makes them 5 and -6, so min
        // and max are recomputed per axis.
        return new BeeFarmPositions(
                BeeFarmLayout.hives(level).stream().map(w).toList(),
                BeeFarmLayout.tankCells().stream().map(w).toList(),
                w.apply(BeeFarmLayout.TANK),
                w.apply(BeeFarmLayout.PUMP),
                w.apply(BeeFarmLayout.OUTLET),
                w.apply(BeeFarmLayout.CONTROLLER),
                new BlockPos(
                        Math.min(corner0.getX(), corner1.getX()),
                        Math.min(corner0.getY(), corner1.getY()),
                        Math.min(corner0.getZ(), corner1.getZ())),
                new BlockPos(
                        Math.max(corner0.getX(), corner1.getX()),
                        Math.max(corner0.getY(), corner1.getY()),
                        Math.max(corner0.getZ(), corner1.getZ())),
                Set.copyOf(farm),
                power,
                windmillBearing,
                oldSails);
    }

    /** The windmill bearing, only set at level 1; otherwise null. */
    @Nullable
    public BlockPos windmillBearing() {
        // Stays null for every level but 1, so BeeFarmDriver checks it before assembling a
        // windmill.
        return windmillBearing;
    }
}
