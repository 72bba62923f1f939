/*
 * Turns an alloy layout into world blocks. stateFor maps each functional cell to a vanilla,
 * Create, MineColonies or mod block state, and maps each deco slot to the shared decorative state.
 * placeInWorld sorts the cells bottom-up and writes them relative to the origin, then hands the
 * power train to PowerPlacer at the drive point, then writes the deco. The hut cell is never
 * written by placeInWorld.
 */
package com.albevo.factory.alloy.place;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.alloy.layout.AlloyCell;
import com.albevo.factory.alloy.layout.AlloyLayout;
import com.albevo.factory.alloy.layout.AlloyPart;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.deco.DecoPlacer;
import com.albevo.factory.power.PowerPlacer;
import com.minecolonies.api.blocks.ModBlocks;
import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The {@link BlockState} for every alloy-layout cell, and placement of the whole layout in the world.
 * Directions come from the shared {@link CobblePlacer}, the power train is placed by {@link PowerPlacer}.
 */
public final class AlloyPlacer {

    /** Ground-up placement order by part; ties are broken by y. */
    private static final Map<AlloyPart, Integer> ORDER = new EnumMap<>(AlloyPart.class);
    static {
        // Rank of each part in placeInWorld's sort, lowest first. Every AlloyPart needs an entry
        // here: ORDER.get on a missing part returns null, and unboxing that null in the comparator
        // throws.
        final AlloyPart[] order = {
            AlloyPart.FLOOR, AlloyPart.BASIN, AlloyPart.RACK, AlloyPart.MIXER, AlloyPart.COG,
            AlloyPart.SHAFT, AlloyPart.CONTROLLER, AlloyPart.HUT
        };
        for (int i = 0; i < order.length; i++) ORDER.put(order[i], i);
    }

    private AlloyPlacer() {}

    /** The state for one non-power cell (direction from {@link CobblePlacer#direction}). */
    public static BlockState stateFor(final AlloyCell cell) {
        // Only COG, SHAFT and HUT use the direction; the other parts ignore it.
        final Direction dir = CobblePlacer.direction(cell.facing());
        return switch (cell.part()) {
            case FLOOR -> Blocks.STONE_BRICKS.defaultBlockState();
            case BASIN -> AllBlocks.BASIN.getDefaultState();
            case MIXER -> AllBlocks.MECHANICAL_MIXER.getDefaultState();
            // Cog and shaft take only the axis of the direction, so two opposite facings give the
            // same block.
            case COG -> AllBlocks.COGWHEEL.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case SHAFT -> AllBlocks.SHAFT.getDefaultState()
                    .setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case RACK -> ModBlocks.blockRack.defaultBlockState();
            case CONTROLLER -> ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState();
            // The switch covers every AlloyPart, so adding a part to the enum without a case here
            // fails to compile.
            case HUT -> hutState(dir);
        };
    }

    /** The shared decorative state for {@code deco} at {@code level}. */
    public static BlockState stateFor(final AlloyLayout.AlloyDeco deco, final int level) {
        return DecoPlacer.stateFor(deco.part(), level, deco.facing());
    }

    /** The alloy factory hut state facing {@code dir}. */
    static BlockState hutState(final Direction dir) {
        // FACING on a horizontal block accepts only the four horizontal directions, so the hut
        // cell's facing must map to one of them; the layout uses SOUTH.
        return ModBlocksCC.HUT_ALLOY_FACTORY.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, dir);
    }

    /**
     * Place the layout in the world: every cell except the hut in ground-up order, then the power train
     * at the drive position, then the decorative blocks.
     */
    public static void placeInWorld(final ServerLevel level, final BlockPos origin, final AlloyLayout layout,
            final boolean creativeMotor) {
        // The list is copied because layout.cells() is unmodifiable and sort needs a mutable list.
        final List<AlloyCell> cells = new ArrayList<>(layout.cells());
        // The resulting order is floor, basins, rack, mixers, cog, shafts (y=4 before y=5),
        // controller, then hut. y only decides between cells of the same part.
        cells.sort(Comparator.comparingInt((AlloyCell c) -> ORDER.get(c.part())).thenComparingInt(AlloyCell::y));
        for (final AlloyCell cell : cells) {
            if (cell.part() == AlloyPart.HUT) continue; // the hut is not placed here
            level.setBlock(origin.offset(cell.x(), cell.y(), cell.z()), stateFor(cell), Block.UPDATE_ALL);
        }
        // The power train is placed after every cell, at origin plus (1,6,0), directly above the
        // top shaft at y=5; creativeMotor is passed on unchanged.
        PowerPlacer.placeInWorld(level, origin.offset(AlloyLayout.DRIVE_X, AlloyLayout.DRIVE_Y, AlloyLayout.DRIVE_Z),
            layout.power(), creativeMotor, true);

        // Decorative blocks go last.
        for (final AlloyLayout.AlloyDeco d : layout.deco()) {
            // The layout level goes to DecoPlacer together with the slot's part and facing.
            level.setBlock(origin.offset(d.x(), d.y(), d.z()), stateFor(d, layout.level()), Block.UPDATE_ALL);
        }
    }

    /** Convenience overload without the creative motor. */
    public static void placeInWorld(final ServerLevel level, final BlockPos origin, final AlloyLayout layout) {
        placeInWorld(level, origin, layout, false);
    }
}
