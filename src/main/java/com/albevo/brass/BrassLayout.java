/*
 * Builds the local block map for the brass factory at a given level from an AlloyLayout. The map
 * holds the layout cells and decorations, the power train offset from a fixed anchor, and a blaze
 * burner under every basin; the hut cell is swapped for the factory hut block but keeps its
 * facing. hut, basins and burners expose single positions from the same layout, and bounds finds
 * the inclusive min and max corners by building the full map.
 */
package com.albevo.brass;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.alloy.layout.AlloyCell;
import com.albevo.factory.alloy.layout.AlloyLayout;
import com.albevo.factory.alloy.layout.AlloyPart;
import com.albevo.factory.alloy.place.AlloyPlacer;
import com.albevo.factory.power.PowerPlacer;
import com.albevo.factory.power.PowerTrain;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class BrassLayout {

    public static final int MAX_LEVEL = 3;

    private BrassLayout() {}

    public static BlockPos hut() {
        // Always read from the level 1 layout, whatever level is built; get(0) fails if that
        // layout has no HUT cell.
        AlloyCell hut = AlloyLayout.of(1).cells(AlloyPart.HUT).get(0);
        return new BlockPos(hut.x(), hut.y(), hut.z());
    }

    public static List<BlockPos> basins(int level) {
        return AlloyLayout.of(level).cells(AlloyPart.BASIN).stream()
                .map(c -> new BlockPos(c.x(), c.y(), c.z()))
                .toList();
    }

    public static List<BlockPos> burners(int level) {
        // Burners sit one below each basin, in the same order that BrassDriver.Positions uses.
        return basins(level).stream().map(BlockPos::below).toList();
    }

    public static Map<BlockPos, BlockState> blocks(int level) {
        AlloyLayout layout = AlloyLayout.of(level);
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        for (AlloyCell c : layout.cells()) {
            BlockState s = AlloyPlacer.stateFor(c);
            if (c.part() == AlloyPart.HUT) {
                // getValue needs the placer's state for the hut cell to carry FACING.
                s = ModBlocksCC.HUT_BRASS_FACTORY.get().defaultBlockState()
                        .setValue(HorizontalDirectionalBlock.FACING,
                                s.getValue(HorizontalDirectionalBlock.FACING));
            }
            m.put(new BlockPos(c.x(), c.y(), c.z()), s);
        }
        for (AlloyLayout.AlloyDeco d : layout.deco()) {
            m.put(new BlockPos(d.x(), d.y(), d.z()), AlloyPlacer.stateFor(d, level));
        }

        // Power train cells are offsets from this anchor, so a train cell at (0, 0, 0) lands at
        // (1, 6, 0).
        BlockPos a = new BlockPos(AlloyLayout.DRIVE_X, AlloyLayout.DRIVE_Y, AlloyLayout.DRIVE_Z);
        for (PowerTrain.PowerCell c : layout.power().cells()) {
            m.put(a.offset(c.x(), c.y(), c.z()), PowerPlacer.stateFor(c));
        }
        for (PowerTrain.PowerDeco d : layout.power().deco()) {
            m.put(a.offset(d.x(), d.y(), d.z()), PowerPlacer.stateFor(d, level));
        }
        // Burners are written last, so they replace anything placed earlier at those cells, and
        // they start as SMOULDERING.
        for (BlockPos b : burners(level)) {
            m.put(b, AllBlocks.BLAZE_BURNER.getDefaultState()
                    .setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.SMOULDERING));
        }
        return m;
    }

    public static BlockPos[] bounds(int level) {
        // The result is {min, max}, both inclusive; each call builds the full block map again.
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : blocks(level).keySet()) {
            min[0] = Math.min(min[0], p.getX());
            min[1] = Math.min(min[1], p.getY());
            min[2] = Math.min(min[2], p.getZ());
            max[0] = Math.max(max[0], p.getX());
            max[1] = Math.max(max[1], p.getY());
            max[2] = Math.max(max[2], p.getZ());
        }
        return new BlockPos[]{new BlockPos(min[0], min[1], min[2]), new BlockPos(max[0], max[1], max[2])};
    }
}
