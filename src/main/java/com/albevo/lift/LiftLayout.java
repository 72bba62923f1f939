/*
 * Describes the lift building as maps from local positions to block states: three stackable
 * modules, the cabin, and the fixed positions LiftDriver reads. Every floor is one slab layer
 * followed by four hall layers, matching FLOOR_HEIGHT. The base, up and down modules are assembled
 * from pit, floor, openLayer and roof in that order. Maps are LinkedHashMaps, so a later put at
 * the same position overwrites an earlier one, and placement follows insertion order. The position
 * helpers take a slab height n and are also used while building the floors, so the placed contact,
 * button and pulley sit where the driver later looks.
 */
package com.albevo.lift;

import com.albevo.block.ModBlocksCC;
import com.simibubi.create.AllBlocks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The lift as pure data: block positions and states as local offsets. The footprint is WIDTH by DEPTH,
 * with a lobby at the front and the shaft spanning X 1-3, Z 4-6 at the back.
 */
public final class LiftLayout
{
    /** Footprint, X. */
    public static final int WIDTH = 5;
    /** Footprint, Z. */
    public static final int DEPTH = 8;
    /** One floor from slab to slab. */
    public static final int FLOOR_HEIGHT = 5;
    public static final int GROUND = 1;
    /** Base module height: pit, two floors of slab and four-block hall, roof. */
    public static final int BASE_HEIGHT = 12;
    /** Up module height: one hall layer, a floor of slab and four-block hall, roof. */
    public static final int UP_HEIGHT = 7;
    /** Down module height: pit, a floor of slab and four-block hall. */
    public static final int DOWN_HEIGHT = 6;

    private LiftLayout()
    {
    }

    /** The hut block's position. */
    public static final BlockPos HUT = new BlockPos(3, 2, 1);

    //--- positions by slab height ---

    public static final int MODULE_SLAB = 1;

    /** The elevator contact on slab n, at the back of the shaft. */
    public static BlockPos contact(int n)
    {
        // DEPTH - 1 is Z 7, the back wall behind the shaft's Z 4-6.
        return new BlockPos(2, n, DEPTH - 1);
    }

    /** The hall floor in front of that doorway, at foot level. */
    public static BlockPos lobby(int n)
    {
        return new BlockPos(2, n + 1, 2);
    }

    /** The lobby's call button, beside the shaft doorway. */
    public static BlockPos callButton(int n)
    {
        // Two above the slab is the second hall layer, where openLayer puts the button when h is
        // 2.
        return new BlockPos(1, n + 2, 2);
    }

    /** The pulley in the top hall layer of the top floor on slab n, above the shaft centre. */
    public static BlockPos pulley(int n)
    {
        // n + 4 is the top hall layer; openLayer only places the pulley there on a top floor.
        return new BlockPos(2, n + 4, 5);
    }

    /** The end of the shaft that carries power to the pulley. */
    public static BlockPos powerInput(int n)
    {
        // X 4 is the outer wall column, with a shaft block at X 3 between it and the pulley at X
        // 2.
        return new BlockPos(4, n + 4, 5);
    }

    /** True inside the 3x3 shaft footprint. */
    public static boolean inShaft(int x, int z)
    {
        // With DEPTH 8 this is X 1-3 and Z 4-6. floor and openLayer put nothing in these columns,
        // so the shaft stays open.
        return x >= 1 && x <= 3 && z >= 4 && z <= DEPTH - 2;
    }

    //--- the cabin ---

    public static BlockPos cabinCentre(int baseY)
    {
        // Cabin positions take the cabin floor height, not a slab height, and lie in the shaft's
        // middle column.
        return new BlockPos(2, baseY, 5);
    }

    public static BlockPos cabinContact(int baseY)
    {
        // The cabin's contact sits in the shaft's back row, just in front of the wall contact at Z
        // 7.
        return new BlockPos(2, baseY, 6);
    }

    public static BlockPos cabinControls(int baseY)
    {
        return new BlockPos(1, baseY + 1, 6);
    }

    /** The spots inside the cabin where riders stand, in order of preference. */
    public static List<BlockPos> riderSpots(int baseY)
    {
        // Riders stand one block above the cabin floor. The list starts at the centre and leaves
        // out X 1, Z 6, where the controls stand.
        final int foot = baseY + 1;
        return List.of(
            new BlockPos(2, foot, 5),
            new BlockPos(2, foot, 4),
            new BlockPos(3, foot, 5),
            new BlockPos(1, foot, 4),
            new BlockPos(3, foot, 4),
            new BlockPos(1, foot, 5),
            new BlockPos(3, foot, 6),
            new BlockPos(2, foot, 6));
    }

    /**
     * The resting cabin with its floor at baseY: a 3x3 andesite casing floor with a redstone contact
     * and, one block up, the contraption controls.
     */
    public static Map<BlockPos, BlockState> cabin(int baseY)
    {
        final Map<BlockPos, BlockState> cab = new LinkedHashMap<>();
        for (int x = 1; x <= 3; x++)
        {
            for (int z = 4; z <= DEPTH - 2; z++)
            {
                cab.put(new BlockPos(x, baseY, z), AllBlocks.ANDESITE_CASING.getDefaultState());
            }
        }
        // This overwrites the casing at (2, baseY, 6), so the floor has eight casings and one
        // contact. The facings here are local, and LiftDriver turns them before placing.
        cab.put(cabinContact(baseY), AllBlocks.REDSTONE_CONTACT.getDefaultState().setValue(BlockStateProperties.FACING, Direction.SOUTH));
        cab.put(cabinControls(baseY), AllBlocks.CONTRAPTION_CONTROLS.getDefaultState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        return cab;
    }

    //--- the modules --------------------------------------------------------------------------

    /** The base module: pit, a lower floor, a top floor with the pulley, the roof, and the hut block. */
    public static Map<BlockPos, BlockState> base()
    {
        // Heights: pit 0, slabs 1 and 6, hall layers 2-5 and 7-10, and roof 11, which makes
        // BASE_HEIGHT 12.
        final Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        pit(m, 0);
        floor(m, 1, false);
        floor(m, 6, true);
        roof(m, 11);
        // The hut stands at foot level inside the first floor's lobby, a spot the hall layers
        // leave unset.
        m.put(HUT, ModBlocksCC.HUT_ELEVATOR.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        return m;
    }

    /**
     * An up module: the top hall layer of the floor below, a top floor with the pulley, and the roof.
     */
    public static Map<BlockPos, BlockState> up()
    {
        final Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        // Passing slab -4 at y 0 makes h equal 4, so layer 0 is built as a top hall layer without
        // a pulley, since top is false. Then come slab 1, hall layers 2-5 and roof 6, making
        // UP_HEIGHT 7.
        openLayer(m, 0, -4, false);
        floor(m, 1, true);
        roof(m, 6);
        return m;
    }

    /** A down module: pit and a floor without pulley. */
    public static Map<BlockPos, BlockState> down()
    {
        final Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        // Pit 0, slab 1 and hall layers 2-5 make DOWN_HEIGHT 6.
        pit(m, 0);
        floor(m, 1, false);
        return m;
    }

    private static void pit(Map<BlockPos, BlockState> m, int y)
    {
        for (int x = 0; x < WIDTH; x++)
        {
            for (int z = 0; z < DEPTH; z++)
            {
                // Solid under the whole footprint, the shaft included.
                m.put(new BlockPos(x, y, z), Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
    }

    private static void roof(Map<BlockPos, BlockState> m, int y)
    {
        for (int x = 0; x < WIDTH; x++)
        {
            for (int z = 0; z < DEPTH; z++)
            {
                // The border ring is stone bricks and the inner area is planks.
                final boolean edge = x == 0 || x == WIDTH - 1 || z == 0 || z == DEPTH - 1;
                m.put(new BlockPos(x, y, z), (edge ? Blocks.STONE_BRICKS : Blocks.SPRUCE_PLANKS).defaultBlockState());
            }
        }
    }

    private static void floor(Map<BlockPos, BlockState> m, int slab, boolean top)
    {
        // The slab, open over the shaft, with planks inside the lobby.
        for (int x = 0; x < WIDTH; x++)
        {
            for (int z = 0; z < DEPTH; z++)
            {
                final BlockPos p = new BlockPos(x, slab, z);
                if (!inShaft(x, z))
                {
                    // The lobby interior, X 1-3 and Z 1-2, is planked; the rest of the slab, walls
                    // and shaft ring, is stone.
                    final boolean lobbyInside = x >= 1 && x <= 3 && z >= 1 && z <= 2;
                    m.put(p, (lobbyInside ? Blocks.SPRUCE_PLANKS : Blocks.STONE_BRICKS).defaultBlockState());
                }
            }
        }
        // Placed after the loop, so it overwrites the stone brick at (2, slab, 7).
        m.put(contact(slab), AllBlocks.ELEVATOR_CONTACT.getDefaultState().setValue(BlockStateProperties.FACING, Direction.NORTH));
        // Four hall layers, with h running from 1 to 4.
        for (int y = slab + 1; y <= slab + 4; y++)
        {
            openLayer(m, y, slab, top);
        }
    }

    /** One hall layer at height y - slab: walls, doors, the button, windows, and the lantern and pulley on top. */
    private static void openLayer(Map<BlockPos, BlockState> m, int y, int slab, boolean top)
    {
        final int h = y - slab;
        for (int x = 0; x < WIDTH; x++)
        {
            for (int z = 0; z < DEPTH; z++)
            {
                final BlockPos p = new BlockPos(x, y, z);
                final boolean edgeX = x == 0 || x == WIDTH - 1;
                // From Z 3 back, every column outside the shaft is wall. This includes the row at
                // Z 3 that the shaft doorway is cut into later.
                if (z >= 3)
                {
                    // Stone walls around the open shaft.
                    if (!inShaft(x, z))
                    {
                        m.put(p, Blocks.STONE_BRICKS.defaultBlockState());
                    }
                    continue;
                }
                final boolean edgeZ = z == 0;
                // In the lobby rows Z 0-2, the interior X 1-3, Z 1-2 is left unset, and row Z 0
                // plus the side columns form the front walls.
                if (edgeX && edgeZ)
                {
                    // Corner posts.
                    m.put(p, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                }
                else if (edgeX || edgeZ)
                {
                    // At h 4 the wall tops are logs laid along their wall: along X for the front
                    // row and along Z for the sides.
                    m.put(p, h == 4
                        ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, edgeZ ? Direction.Axis.X : Direction.Axis.Z)
                        : Blocks.SPRUCE_PLANKS.defaultBlockState());
                }
            }
        }
        // The two doorways: outside and into the shaft.
        if (h == 1 || h == 2)
        {
            // The lower half goes at h 1 and the upper at h 2. Both overwrite the wall blocks at X
            // 2 of rows Z 0 and Z 3.
            final DoubleBlockHalf part = h == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER;
            m.put(new BlockPos(2, y, 0), door(part));
            m.put(new BlockPos(2, y, 3), door(part));
        }
        if (h == 2)
        {
            // A wall button facing north hangs on the block to its south, which is the wall at Z 3
            // beside the shaft doorway.
            m.put(callButton(slab), Blocks.SPRUCE_BUTTON.defaultBlockState().setValue(ButtonBlock.FACE, AttachFace.WALL).setValue(ButtonBlock.FACING, Direction.NORTH));
            // Windows at h 2, on both sides of the lobby at Z 1 and of the shaft at Z 5.
            m.put(new BlockPos(0, y, 1), Blocks.GLASS_PANE.defaultBlockState());
            m.put(new BlockPos(4, y, 1), Blocks.GLASS_PANE.defaultBlockState());
            m.put(new BlockPos(0, y, 5), Blocks.GLASS_PANE.defaultBlockState());
            m.put(new BlockPos(4, y, 5), Blocks.GLASS_PANE.defaultBlockState());
        }
        if (h == 4)
        {
            m.put(new BlockPos(1, y, 1), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            if (top)
            {
                // The pulley and the shaft carrying power to it.
                m.put(pulley(slab), AllBlocks.ELEVATOR_PULLEY.getDefaultState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
                // X 3, Z 5 lies inside the shaft columns, so this shaft block spans the open shaft
                // between the pulley at X 2 and powerInput at X 4.
                m.put(new BlockPos(3, y, 5), AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
                m.put(powerInput(slab), AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
            }
        }
    }

    private static BlockState door(DoubleBlockHalf part)
    {
        return Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH).setValue(DoorBlock.HALF, part);
    }
}
