/*
 * Job 29: the three placement handlers the start adds to Structurize. A Create block nobody can
 * supply is left to finish by hand: nothing placed, nothing required, the spot (empty or not) recorded in
 * ManualFinishTracker and shown in the status lines of the building around it until the world holds
 * the block. Kinetic blocks are placed without their network keys; encased ones cost the bare
 * block plus its casing. Also the tracker's box and order, and which handler takes which block.
 */
package com.albevo.placement;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingWindmill;
import com.albevo.building.ModBuildingsCC;
import com.albevo.coop.HelperStructureHandler;
import com.albevo.coop.SiteLink;
import com.albevo.factory.windmill.WindmillPositions;
import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.placement.BlockPlacementResult;
import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.placement.StructurePlacer;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler.ActionProcessingResult;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.ldtteam.structurize.util.BlockInfo;
import com.minecolonies.api.colony.IColony;
import com.simibubi.create.AllBlocks;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

/**
 * Each test calls TestHost.server() before using the level. Handlers are reached both through
 * Structurize's registry, PlacementHandlers.getHandler, and as fresh instances, so the registry's
 * choice and the handler's own behaviour are checked separately.
 */
class PlacementHandlersTest {
    /** What Structurize hands a handler about the placement: no rotation, dirt as fill. */
    private static final IPlacementContext CTX = new IPlacementContext() {
        public RotationMirror getRotationMirror() { return RotationMirror.NONE; }
        public boolean replaceWithSolidBlock(final BlockState state) { return false; }
        public BlockState getSolidBlockForPos(final BlockPos pos, final Function<BlockPos, BlockState> virtual) {
            return Blocks.DIRT.defaultBlockState();
        }
    };

    /**
     * Create's powered shaft. ManualBlocks.isManual reports it as manual in the second test, so
     * the registry hands it to ManualFinishPlacementHandler.
     */
    private static final BlockState POWERED = AllBlocks.POWERED_SHAFT.getDefaultState();

    /**
     * Keeps only translatable status lines with the key albevo.notice.manual.line, and drops any
     * other kind of line. subList(1, 4) has an exclusive end, so it keeps arguments 1 to 3 and
     * skips argument 0. For coordinates x, y, z this renders "[x, y, z]", which is the same text
     * as List.of(x, y, z).toString() in the assertions.
     */
    private static List<String> manualLines(final BuildingWindmill mill) {
        return mill.statusLines().stream().map(Component::getContents)
                .filter(c -> c instanceof TranslatableContents t && t.getKey().equals("albevo.notice.manual.line"))
                .map(c -> List.of(((TranslatableContents) c).getArgs()).subList(1, 4).toString()).toList();
    }

    @Test
    void blockNobodyCanSupplyIsLeftToFinishByHandAndShownUntilPlaced() {
        TestHost.server();
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        final BuildingWindmill mill = TestHost.building(colony, ModBuildingsCC.WINDMILL, hut, 1, RotationMirror.NONE);
        // The assertion on manualLines later needs spot and its east neighbour to count as part of
        // this mill. Taking spot from the same level, hut and rotation the building was made with
        // ensures that.
        final BlockPos spot = WindmillPositions.of(1, hut, RotationMirror.NONE).min();

        final BlockPos wet = spot.east();
        // Water goes on one of the two cells and the other stays air, so the blueprint below puts
        // the block on one occupied spot and one empty spot.
        level.setBlock(wet, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);

        final IPlacementHandler handler = PlacementHandlers.getHandler(level, spot, POWERED);
        assertInstanceOf(ManualFinishPlacementHandler.class, handler);
        // The handler requires no items, so a builder asks for nothing for a block nobody can
        // supply.
        assertTrue(handler.getRequiredItems(level, spot, POWERED, null, CTX).isEmpty());
        // Placed as Structurize places a blueprint: an empty spot and a watered one, both done at once.
        final Blueprint bp = new Blueprint((short) 2, (short) 1, (short) 1, level.registryAccess());
        bp.addBlockState(BlockPos.ZERO, POWERED);
        bp.addBlockState(new BlockPos(1, 0, 0), POWERED);
        // The primary offset is zero and the rotation is NONE, so blueprint cell (0,0,0) lands on
        // spot and cell (1,0,0) lands on spot.east(), which is the watered cell.
        bp.setCachePrimaryOffset(BlockPos.ZERO);
        // ItemStackHandler(0) has no slots, so no stock can be drawn. reduceNeeded does nothing,
        // so the only visible effects are in the world and in the tracker.
        final HelperStructureHandler site = new HelperStructureHandler(level, spot, bp, RotationMirror.NONE,
                new ItemStackHandler(0), new SiteLink() {
                    public BlockState fillBlock() { return Blocks.DIRT.defaultBlockState(); }
                    public void reduceNeeded(final ItemStack item, final int count) { }
                }, null);
        // A new StructurePlacer is made for each cell. Each blueprint position is turned into a
        // world position through the site, as Structurize does.
        for (final BlockInfo info : bp.getBlockInfoAsList()) {
            final BlockPos at = site.getProgressPosInWorld(info.getPos());
            // The placement reports SUCCESS even though no block is put down, so Structurize moves
            // past the cell.
            assertEquals(BlockPlacementResult.Result.SUCCESS,
                    new StructurePlacer(site).handleBlockPlacement(level, at, null, info).getResult());
        }
        // The spot is still air after the placement.
        assertTrue(level.getBlockState(spot).isAir());
        // Spot comes before wet: with these coordinates spot has the lower x. The same order shows
        // up in the tracker test.
        assertEquals(List.of(List.of(spot.getX(), spot.getY(), spot.getZ()).toString(),
                List.of(wet.getX(), wet.getY(), wet.getZ()).toString()), manualLines(mill));
        // Air is not reported as matching the blueprint state, so Structurize does not treat the
        // unfinished cell as done.
        assertFalse(handler.doesWorldStateMatchBlueprintState(level.getBlockState(spot), POWERED, null, CTX));

        // Placed by hand, in another orientation: the building forgets them.
        level.setBlock(spot, POWERED.setValue(BlockStateProperties.AXIS, Direction.Axis.Z), Block.UPDATE_ALL);
        // Setting the block replaces the water at the watered cell.
        level.setBlock(wet, POWERED, Block.UPDATE_ALL);
        // Spot now holds a Z-axis shaft, which differs from the blueprint's default state, and its
        // line is gone too. So the match that clears an entry does not require the same axis.
        assertEquals(List.of(), manualLines(mill));
    }

    @Test
    void eachHandlerTakesItsOwnBlocksAndEncasedOnesCostBlockAndCasing() {
        TestHost.server();
        final ServerLevel level = TestHost.level();
        // Create's powered shaft counts as manual.
        assertTrue(ManualBlocks.isManual(POWERED));
        assertFalse(ManualBlocks.isManual(AllBlocks.SHAFT.getDefaultState())); // has an item
        assertFalse(ManualBlocks.isManual(AllBlocks.ANDESITE_ENCASED_SHAFT.getDefaultState())); // encased, no item
        // Glass, a vanilla block, does not count as manual.
        assertFalse(ManualBlocks.isManual(Blocks.GLASS.defaultBlockState()));
        // These checks compare exact classes with getClass(). A subclass of either handler would
        // fail them.
        assertEquals(KineticDataPlacementHandler.class,
                PlacementHandlers.getHandler(level, BlockPos.ZERO, AllBlocks.SHAFT.getDefaultState()).getClass());
        assertEquals(EncasedKineticPlacementHandler.class, PlacementHandlers.getHandler(level, BlockPos.ZERO,
                AllBlocks.BRASS_ENCASED_LARGE_COGWHEEL.getDefaultState()).getClass());
        final EncasedKineticPlacementHandler handler = new EncasedKineticPlacementHandler();
        // The bare block comes first and the casing second. The casing follows the encased
        // variant: andesite gives andesite casing, brass gives brass casing.
        assertEquals(List.of(AllBlocks.SHAFT.get().asItem(), AllBlocks.ANDESITE_CASING.get().asItem()),
                items(handler, AllBlocks.ANDESITE_ENCASED_SHAFT.getDefaultState()));
        assertEquals(List.of(AllBlocks.LARGE_COGWHEEL.get().asItem(), AllBlocks.BRASS_CASING.get().asItem()),
                items(handler, AllBlocks.BRASS_ENCASED_LARGE_COGWHEEL.getDefaultState()));
        // An encased cogwheel costs a plain cogwheel, while an encased large cogwheel costs a
        // large one.
        assertEquals(List.of(AllBlocks.COGWHEEL.get().asItem(), AllBlocks.ANDESITE_CASING.get().asItem()),
                items(handler, AllBlocks.ANDESITE_ENCASED_COGWHEEL.getDefaultState()));
    }

    @Test
    void trackerKeepsTheBoxInclusiveInAnyCornerOrderLowestFirst() {
        TestHost.server();
        final ServerLevel level = TestHost.level();
        final BlockPos o = TestHost.colony().getCenter();
        // A new handler instance still feeds the same tracker that pending() reads. So tracker
        // entries are held apart from the handler, and pending looks them up by level.
        final ManualFinishPlacementHandler handler = new ManualFinishPlacementHandler();
        // This position is inclusive on the box edge. x = 2 and y = 1 are both at the box's upper
        // corner.
        handler.handle(level, o.offset(2, 1, 0), POWERED, null, CTX);
        handler.handle(level, o.offset(0, 0, 2), POWERED, null, CTX);
        handler.handle(level, o.offset(3, 0, 0), POWERED, null, CTX); // outside the box
        // The block is set with a Z axis, so it differs from POWERED's default. As in the first
        // test, this still counts as "the right block".
        level.setBlock(o.offset(1, 0, 0), POWERED.setValue(BlockStateProperties.AXIS, Direction.Axis.Z), Block.UPDATE_ALL);
        handler.handle(level, o.offset(1, 0, 0), POWERED, null, CTX); // the right block is already there

        // The upper corner is given first and the lower corner second. This checks that the box
        // does not depend on the order of its corners.
        final List<ManualFinishTracker.Entry> pending = ManualFinishTracker.pending(level, o.offset(2, 1, 2), o);
        // There are two entries: (3,0,0) lies outside, since x = 3 is past the box, and (1,0,0)
        // was never recorded. (0,0,2) sorts before (2,1,0).
        assertEquals(List.of(o.offset(0, 0, 2), o.offset(2, 1, 0)), pending.stream().map(ManualFinishTracker.Entry::pos).toList());
        // The entry keeps the blueprint state it was recorded with, not the state of the world.
        assertEquals(POWERED, pending.get(0).state());
        assertFalse(handler.doesWorldStateMatchBlueprintState(Blocks.GLASS.defaultBlockState(), POWERED, null, CTX));
    }

    @Test
    void kineticBlocksArePlacedWithoutNetworkState() {
        TestHost.server();
        final ServerLevel level = TestHost.level();
        final BlockPos pos = TestHost.colony().getCenter();
        final CompoundTag tag = new CompoundTag();
        // Six keys are each set to 1. Five of them are network keys; "Kept" is the control that
        // must survive.
        for (String key : List.of("Speed", "Network", "Source", "Sequence", "NeedsSpeedUpdate", "Kept")) {
            tag.putInt(key, 1);
        }
        final CompoundTag clean = KineticDataPlacementHandler.stripNetworkData(tag);
        assertEquals(java.util.Set.of("Kept"), clean.getAllKeys());
        // The input tag still has all six keys, so stripNetworkData returns a separate tag and
        // leaves its argument unchanged.
        assertEquals(6, tag.getAllKeys().size());
        // A null tag gives null back, with no exception.
        assertNull(KineticDataPlacementHandler.stripNetworkData(null));

        final KineticDataPlacementHandler handler = new KineticDataPlacementHandler();
        final BlockState shaft = AllBlocks.SHAFT.getDefaultState();
        assertEquals(ActionProcessingResult.SUCCESS, handler.handle(level, pos, shaft, tag, CTX));
        // The block entity is kept so the second call can be compared against it by identity.
        final Object first = level.getBlockEntity(pos);
        // Already there: placed again (a fresh block entity), and reported as a pass.
        assertEquals(ActionProcessingResult.PASS, handler.handle(level, pos, shaft, tag, CTX));
        // assertNotSame shows that the block entity was replaced, not reused.
        assertNotSame(first, level.getBlockEntity(pos));
        // The block state itself is unchanged by placing the block again.
        assertEquals(shaft, level.getBlockState(pos));
    }

    /**
     * Maps the required stacks to their items and drops counts, keeping the handler's order. The
     * assertions therefore check which items are required and in what order, not how many.
     */
    private static List<Object> items(final EncasedKineticPlacementHandler handler, final BlockState state) {
        return handler.getRequiredItems(TestHost.level(), BlockPos.ZERO, state, null, CTX).stream()
                .map(s -> (Object) s.getItem()).toList();
    }
}
