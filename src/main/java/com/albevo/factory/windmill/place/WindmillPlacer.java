/*
 * Turns layout cells into world blocks. stateFor picks a block state for each part from the
 * level's style and the cell's facing. placeInWorld copies the layout's cells, sorts them by their
 * part's rank in ORDER and then by height, and sets each block at the origin plus the cell's
 * offset. ORDER is filled once in the static block and must give a rank to every part a layout
 * contains.
 */
package com.albevo.factory.windmill.place;

import com.albevo.block.ModBlocksCC;
import com.albevo.factory.cobble.place.CobblePlacer;
import com.albevo.factory.windmill.layout.WindmillCell;
import com.albevo.factory.windmill.layout.WindmillLayout;
import com.albevo.factory.windmill.layout.WindmillPart;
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
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Maps windmill parts to block states and places a whole layout in the world.
 */
public final class WindmillPlacer {

    /** Placement order: shell first, then drive train, controller and hut,
     *  bearing and sails last. */
    private static final Map<WindmillPart, Integer> ORDER = new EnumMap<>(WindmillPart.class);

    static {
        // A part's position in this array is its rank. The bearing goes before the hub, frames and
        // sails, and the gearbox before the shaft. The railing goes before the lantern, so the
        // railing corner under each lantern is already set. A part left out would get a null rank,
        // and unboxing it in the sort throws NullPointerException.
        WindmillPart[] order = {
            WindmillPart.FLOOR, WindmillPart.INNER_FLOOR,
            WindmillPart.BASE_WALL, WindmillPart.BASE_TRIM,
            WindmillPart.WINDOW, WindmillPart.DOOR_LOWER, WindmillPart.DOOR_UPPER,
            WindmillPart.DECK, WindmillPart.POST, WindmillPart.PANEL,
            WindmillPart.BAND, WindmillPart.RAILING, WindmillPart.LANTERN, WindmillPart.ROOF, WindmillPart.SPIRE,
            WindmillPart.GEARBOX, WindmillPart.SHAFT,
            WindmillPart.CLUTCH,
            WindmillPart.CONTROLLER,
            WindmillPart.HUT,
            WindmillPart.BEARING, WindmillPart.HUB, WindmillPart.SAIL_FRAME, WindmillPart.SAIL,
        };
        for (int i = 0; i < order.length; i++) ORDER.put(order[i], i);
    }

    private WindmillPlacer() {}

    /** Block state for a cell in the given material style (0..2). */
    public static BlockState stateFor(WindmillCell cell, int style) {
        // dir comes from the cell's facing through CobblePlacer.direction. Parts without
        // orientation ignore it.
        Direction dir = CobblePlacer.direction(cell.facing());
        // A switch expression over the enum must cover every part, so a new WindmillPart without a
        // case here fails to compile.
        return switch (cell.part()) {
            // Style 0 is level 1's material set. Styles 1 and 2 share stone bricks, spruce floors
            // and calcite panels, and differ in post, roof, railing and door wood.
            case FLOOR -> (style == 0 ? Blocks.COBBLESTONE : Blocks.STONE_BRICKS).defaultBlockState();
            case INNER_FLOOR -> (style == 0 ? Blocks.OAK_PLANKS : Blocks.SPRUCE_PLANKS).defaultBlockState();
            case BASE_WALL -> (style == 0 ? Blocks.COBBLESTONE : Blocks.STONE_BRICKS).defaultBlockState();
            case BASE_TRIM -> Blocks.POLISHED_ANDESITE.defaultBlockState();
            case WINDOW -> Blocks.GLASS_PANE.defaultBlockState();
            case DOOR_LOWER -> door(style, dir, DoubleBlockHalf.LOWER);
            case DOOR_UPPER -> door(style, dir, DoubleBlockHalf.UPPER);
            case DECK -> Blocks.SPRUCE_PLANKS.defaultBlockState();
            case RAILING -> (style == 2 ? Blocks.DARK_OAK_FENCE : Blocks.SPRUCE_FENCE).defaultBlockState();
            case POST -> (style == 0 ? Blocks.STRIPPED_OAK_LOG
                : style == 1 ? Blocks.STRIPPED_SPRUCE_LOG : Blocks.STRIPPED_DARK_OAK_LOG).defaultBlockState();
            case PANEL -> (style == 0 ? Blocks.OAK_PLANKS : Blocks.CALCITE).defaultBlockState();
            // BAND, SHAFT, GEARBOX and CLUTCH use only the axis of dir, so opposite facings give
            // the same block.
            case BAND -> (style == 2 ? Blocks.STRIPPED_DARK_OAK_LOG : Blocks.STRIPPED_SPRUCE_LOG)
                .defaultBlockState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case ROOF -> (style == 0 ? Blocks.SPRUCE_PLANKS
                : style == 1 ? Blocks.TERRACOTTA : Blocks.ORANGE_TERRACOTTA).defaultBlockState();
            case SPIRE -> Blocks.DARK_OAK_FENCE.defaultBlockState();
            case LANTERN -> Blocks.LANTERN.defaultBlockState();
            // The layout gives the bearing, hub, frames and sails all NORTH, so they share one
            // FACING.
            case BEARING -> AllBlocks.WINDMILL_BEARING.getDefaultState()
                .setValue(BlockStateProperties.FACING, dir);
            case HUB, SAIL_FRAME -> AllBlocks.SAIL_FRAME.getDefaultState()
                .setValue(BlockStateProperties.FACING, dir);
            case SAIL -> AllBlocks.SAIL.getDefaultState().setValue(BlockStateProperties.FACING, dir);
            case SHAFT -> AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case GEARBOX -> AllBlocks.GEARBOX.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CLUTCH -> AllBlocks.CLUTCH.getDefaultState().setValue(RotatedPillarBlock.AXIS, dir.getAxis());
            case CONTROLLER -> ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState();
            case HUT -> ModBlocksCC.HUT_WINDMILL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, dir);
        };
    }

    private static BlockState door(int style, Direction dir, DoubleBlockHalf half) {
        // The door wood follows the style. Only FACING and HALF are set, so hinge and open state
        // keep their defaults, and each half is placed as its own cell.
        Block d = style == 0 ? Blocks.OAK_DOOR : style == 1 ? Blocks.SPRUCE_DOOR : Blocks.DARK_OAK_DOOR;
        return d.defaultBlockState()
            .setValue(DoorBlock.FACING, dir)
            .setValue(DoorBlock.HALF, half);
    }

    /** Places every cell of the layout except the hut, sorted by {@link #ORDER}
     *  and then by height. */
    public static void placeInWorld(ServerLevel level, BlockPos origin,
                                    WindmillLayout layout) {
        // Copied because layout.cells() is read-only and the cells have to be sorted.
        List<WindmillCell> cells = new ArrayList<>(layout.cells());
        // List.sort is stable, so cells with equal rank and height keep the layout's build order.
        // Within one part, lower layers are set first.
        cells.sort(Comparator.<WindmillCell>comparingInt(c -> ORDER.get(c.part())).thenComparingInt(WindmillCell::y));
        int style = layout.spec().style();
        for (WindmillCell cell : cells) {
            // HUT cells are left out here even though stateFor maps them.
            if (cell.part() == WindmillPart.HUT) continue;
            // Flag 3 both updates neighbours and sends the change to clients. The layout's
            // (0,0,0), the lower gearbox, lands on the origin.
            level.setBlock(origin.offset(cell.x(), cell.y(), cell.z()), stateFor(cell, style), Block.UPDATE_ALL);
        }
    }
}
