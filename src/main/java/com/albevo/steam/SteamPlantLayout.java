/*
 * Describes the steam plant in unrotated local coordinates whose origin lies under the tank's
 * north-east column. Tank size, burners and engines scale with the level, while the floor, drive
 * train, feed pipe and decorations are fixed. blocks builds the full map of block states from the
 * position helpers, and bounds derives the enclosing box from that map. The driver uses HUT, tank,
 * burners, enginePositions, OUTPUT and CONTROLLER to find the parts in the world.
 */
package com.albevo.steam;

/**
 * The steam plant's layout in hut-relative local coordinates: a fluid tank over blaze burners,
 * steam engines stacked beside the tank driving vertical shafts, a gearbox and clutch leading to
 * the output shaft, and a water feed pipe on the west side.
 */
public final class SteamPlantLayout
{
    /** Highest plant level. */
    public static final int MAX_LEVEL = 3;

    /**
     * The tank's bottom layer is at y 2, above the floor at y 0 and the burners at y 1. The
     * engines start at this height too, one per layer.
     */
    static final int TANK_Y = 2;

    /** The hut block's position. */
    public static final net.minecraft.core.BlockPos HUT = new net.minecraft.core.BlockPos(-1, 1, -2);

    // X of the engine column and of the vertical shafts the engines drive.
    static final int ENGINE_X = 1, SHAFT_X = 3;

    /**
     * The gearbox sits at y 1, directly under the column of vertical shafts at SHAFT_X. The clutch
     * is next to it to the east, and the controller sits above the clutch.
     */
    public static final net.minecraft.core.BlockPos GEARBOX = new net.minecraft.core.BlockPos(SHAFT_X, 1, 0);
    public static final net.minecraft.core.BlockPos CLUTCH = new net.minecraft.core.BlockPos(4, 1, 0);
    public static final net.minecraft.core.BlockPos CONTROLLER = new net.minecraft.core.BlockPos(4, 2, 0);

    // The floor's extent.
    static final int MIN_X = -5, MAX_X = 7, MIN_Z = -3, MAX_Z = 4;

    // The end of the output shaft.
    public static final net.minecraft.core.BlockPos OUTPUT = new net.minecraft.core.BlockPos(7, 1, 0);

    // The start of the water feed pipe.
    public static final net.minecraft.core.BlockPos INLET = new net.minecraft.core.BlockPos(-5, 2, 0);

    /** The rack the worker fetches from. */
    public static final net.minecraft.core.BlockPos RACK = new net.minecraft.core.BlockPos(-3, 1, -2);

    private SteamPlantLayout() {}

    /** The tank's width: 2 below level 2, 3 from level 2. */
    public static int tankWidth(final int level)
    {
        // Level 1 and anything below it give 2; level 2 and above give 3.
        return level >= 2 ? 3 : 2;
    }

    /** The tank's height: 2 at level 1, 3 at level 2, otherwise 6. */
    public static int tankHeight(final int level)
    {
        // Every level other than 1 or 2 gets 6, including 3, 0 and negative levels.
        return switch (level)
        {
            case 1 -> 2;
            case 2 -> 3;
            default -> 6;
        };
    }

    /** One engine per tank layer. */
    public static int engines(final int level)
    {
        // Burners and engines both follow this count. Level 1 needs 2 on a 2×2 burner grid, level
        // 2 needs 3 of 9 cells, and level 3 needs 6 of 9.
        return tankHeight(level);
    }

    /** The tank cells, layer by layer from the bottom. */
    public static java.util.List<net.minecraft.core.BlockPos> tankCells(final int level)
    {
        // The cells run toward negative x and positive z from the origin. A level-2 tank spans x
        // -2 to 0, z 0 to 2 and y 2 to 4, which is 27 cells.
        final int w = tankWidth(level);
        final java.util.List<net.minecraft.core.BlockPos> out = new java.util.ArrayList<>();
        for (int y = 0; y < tankHeight(level); y++)
        {
            for (int x = 0; x < w; x++)
            {
                for (int z = 0; z < w; z++)
                {
                    out.add(new net.minecraft.core.BlockPos(-x, TANK_Y + y, z));
                }
            }
        }
        return out;
    }

    /** The bottom tank cell the driver reads the boiler from. */
    public static net.minecraft.core.BlockPos tank()
    {
        // This corner belongs to tankCells at every level, since both loops start at 0, and the
        // driver reaches the boiler's controller through it.
        return new net.minecraft.core.BlockPos(0, TANK_Y, 0);
    }

    /** The blaze burners under the tank, one per engine. */
    public static java.util.List<net.minecraft.core.BlockPos> burners(final int level)
    {
        // The grid is filled with z in the outer loop and x in the inner loop, and only the first
        // engines(level) cells are kept. At level 2 that is the z 0 row at x 0, -1 and -2.
        final int w = tankWidth(level);
        final java.util.List<net.minecraft.core.BlockPos> all = new java.util.ArrayList<>();
        for (int z = 0; z < w; z++)
        {
            for (int x = 0; x < w; x++)
            {
                all.add(new net.minecraft.core.BlockPos(-x, 1, z));
            }
        }
        return all.subList(0, engines(level));
    }

    /** The engines, stacked beside the tank, one per tank layer. */
    public static java.util.List<net.minecraft.core.BlockPos> enginePositions(final int level)
    {
        final java.util.List<net.minecraft.core.BlockPos> out = new java.util.ArrayList<>();
        for (int i = 0; i < engines(level); i++)
        {
            // The engines stand at x 1, just east of the tank's x 0 face, at z 0 and from y 2
            // upward.
            out.add(new net.minecraft.core.BlockPos(ENGINE_X, TANK_Y + i, 0));
        }
        return out;
    }

    /**
     * All blocks of the plant at the given level, keyed by their local position.
     */
    public static java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> blocks(final int level)
    {
        // A LinkedHashMap keeps insertion order, and a later put replaces an earlier one at the
        // same key. So the order of the steps below decides which block wins where parts meet.
        // Each call builds a new map.
        final java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> m = new java.util.LinkedHashMap<>();
        for (int x = MIN_X; x <= MAX_X; x++)
        {
            for (int z = MIN_Z; z <= MAX_Z; z++)
            {
                // The floor covers 13 by 8 cells at y 0: its outer ring gets deco sheets and the
                // inside gets stone bricks.
                final boolean edge = x == MIN_X || x == MAX_X || z == MIN_Z || z == MAX_Z;
                m.put(new net.minecraft.core.BlockPos(x, 0, z),
                    edge
                        ? com.albevo.factory.deco.DecoPlacer.stateFor(
                            com.albevo.factory.deco.DecoPart.SHEET, level, com.albevo.farm.layout.Facing.EAST)
                        : net.minecraft.world.level.block.Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        for (final net.minecraft.core.BlockPos b : burners(level))
        {
            m.put(b, com.simibubi.create.AllBlocks.BLAZE_BURNER.getDefaultState()
                .setValue(com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HEAT_LEVEL,
                    com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel.SMOULDERING));
        }
        for (final net.minecraft.core.BlockPos t : tankCells(level))
        {
            m.put(t, com.simibubi.create.AllBlocks.FLUID_TANK.getDefaultState());
        }
        for (final net.minecraft.core.BlockPos e : enginePositions(level))
        {
            // each engine faces east and drives a vertical shaft at SHAFT_X
            m.put(e, com.simibubi.create.AllBlocks.STEAM_ENGINE.getDefaultState()
                .setValue(net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock.FACE,
                    net.minecraft.world.level.block.state.properties.AttachFace.WALL)
                .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING,
                    net.minecraft.core.Direction.EAST));
            // These shafts stack into a vertical column at x 3, from y 2 up to the top engine,
            // ending just above GEARBOX.
            m.put(new net.minecraft.core.BlockPos(SHAFT_X, e.getY(), e.getZ()),
                com.simibubi.create.AllBlocks.SHAFT.getDefaultState()
                    .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                        net.minecraft.core.Direction.Axis.Y));
        }
        // the gearbox under the vertical shafts turns the drive east
        m.put(GEARBOX, com.simibubi.create.AllBlocks.GEARBOX.getDefaultState()
            .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, net.minecraft.core.Direction.Axis.Z));
        // the clutch, then the output shaft line up to OUTPUT
        m.put(CLUTCH, com.simibubi.create.AllBlocks.CLUTCH.getDefaultState()
            .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, net.minecraft.core.Direction.Axis.X));
        // Shafts fill x 5 to 7 inclusive, so OUTPUT holds the last shaft, which is the block the
        // driver reads speed and stress from.
        for (int x = CLUTCH.getX() + 1; x <= OUTPUT.getX(); x++)
        {
            m.put(new net.minecraft.core.BlockPos(x, 1, 0), com.simibubi.create.AllBlocks.SHAFT.getDefaultState()
                .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, net.minecraft.core.Direction.Axis.X));
        }
        // the controller sits above the clutch
        m.put(CONTROLLER, com.albevo.block.ModBlocksCC.FACTORY_CONTROLLER.get().defaultBlockState());
        // the water feed: pipes from the inlet to the tank's west side
        final int water = -(tankWidth(level) - 1);
        // water is the tank's westmost x: -1 at width 2 and -2 at width 3. Pipes run from x -5 up
        // to one block short of it, for example x -5 to -3 at width 3, so the last pipe meets the
        // tank's west face.
        for (int x = INLET.getX(); x < water; x++)
        {
            m.put(new net.minecraft.core.BlockPos(x, SteamPlantLayout.TANK_Y, 0), pipe());
        }
        // walls under the pipes
        for (int x = INLET.getX(); x < water; x++)
        {
            // Wall posts fill the same x range one block lower, at y 1 under each pipe.
            m.put(new net.minecraft.core.BlockPos(x, 1, 0), net.minecraft.world.level.block.Blocks.STONE_BRICK_WALL.defaultBlockState());
        }
        m.put(RACK, com.minecolonies.api.blocks.ModBlocks.blockRack.defaultBlockState());
        m.put(HUT, com.albevo.block.ModBlocksCC.HUT_STEAM_PLANT.get().defaultBlockState()
            .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, net.minecraft.core.Direction.NORTH));
        // a column of sheets on top of the tank's corner
        final net.minecraft.core.BlockPos top = new net.minecraft.core.BlockPos(-(tankWidth(level) - 1),
            TANK_Y + tankHeight(level), tankWidth(level) - 1);
        // top is the cell just above the tank's top layer at its west and south edges. At level 3
        // that is y 8, so the sheets fill y 8 to 10.
        for (int y = 0; y < 3; y++)
        {
            m.put(top.above(y), com.albevo.factory.deco.DecoPlacer.stateFor(
                com.albevo.factory.deco.DecoPart.SHEET, level, com.albevo.farm.layout.Facing.UP));
        }
        // lamps on the floor's four corners
        for (final net.minecraft.core.BlockPos c : new net.minecraft.core.BlockPos[]
            {new net.minecraft.core.BlockPos(MIN_X, 1, MIN_Z), new net.minecraft.core.BlockPos(MAX_X, 1, MIN_Z),
                new net.minecraft.core.BlockPos(MIN_X, 1, MAX_Z), new net.minecraft.core.BlockPos(MAX_X, 1, MAX_Z)})
        {
            // The lamps stand at y 1, above the floor's four ring corners.
            m.put(c, com.albevo.factory.deco.DecoPlacer.stateFor(
                com.albevo.factory.deco.DecoPart.LAMP, level, com.albevo.farm.layout.Facing.UP));
        }
        return m;
    }

    /**
     * A fluid pipe connected along the X axis only.
     */
    static net.minecraft.world.level.block.state.BlockState pipe()
    {
        net.minecraft.world.level.block.state.BlockState s = com.simibubi.create.AllBlocks.FLUID_PIPE.getDefaultState();
        for (final net.minecraft.core.Direction d : net.minecraft.core.Direction.values())
        {
            // The connection is set for every direction, true only for east and west, so the pipe
            // joins straight along the feed line.
            s = s.setValue(net.minecraft.world.level.block.PipeBlock.PROPERTY_BY_DIRECTION.get(d), d.getAxis() == net.minecraft.core.Direction.Axis.X);
        }
        return s;
    }

    /** The smallest and largest corners of all the plant's blocks at this level. */
    public static net.minecraft.core.BlockPos[] bounds(final int level)
    {
        // The whole block map is rebuilt on each call. The floor always adds entries to it, so the
        // sentinel starting values are always replaced.
        final int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        final int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (final net.minecraft.core.BlockPos p : blocks(level).keySet())
        {
            min[0] = Math.min(min[0], p.getX());
            min[1] = Math.min(min[1], p.getY());
            min[2] = Math.min(min[2], p.getZ());
            max[0] = Math.max(max[0], p.getX());
            max[1] = Math.max(max[1], p.getY());
            max[2] = Math.max(max[2], p.getZ());
        }
        // At level 3 the box runs from (-5, 0, -3) to (7, 10, 4). At level 1 the sheet column
        // stops at y 6, which is then the top.
        return new net.minecraft.core.BlockPos[]
            {new net.minecraft.core.BlockPos(min[0], min[1], min[2]), new net.minecraft.core.BlockPos(max[0], max[1], max[2])};
    }
}
