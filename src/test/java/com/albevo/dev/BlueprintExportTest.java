/*
 * Job 27: a server start with -Dalbevo.genBlueprints=<dir> writes every blueprint the mod ships
 * (the same tree as the jar's albevo_blueprints) and halts, also when writing fails; a crop farm
 * takes a decor scan from -Dalbevo.decorBlueprints. The rules underneath: BlueprintPad pads levels to
 * one box around a shared anchor and crops scans to a design; DecorOverlay keeps machine cells
 * (unless encased) and substitutions under terrain, takes the rest of the decor with its tags.
 */
package com.albevo.dev;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.farm.layout.CropType;
import com.ldtteam.structurize.blocks.ModBlocks;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.blueprints.v1.BlueprintUtil;
import com.simibubi.create.AllBlocks;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test reads blueprints through the registry lookup of the shared TestHost server. The export
 * tests build their own server object and check only that object's running flag.
 */
class BlueprintExportTest {
    /**
     * Blueprints resolve their block states through this lookup, so every helper and test takes it
     * from the same place.
     */
    private static HolderLookup.Provider registries() {
        return TestHost.server().registryAccess();
    }

    /** Fires ServerStartedEvent for a throwaway server with the export property set; returns that server. */
    private static MinecraftServer startWith(final String out) {
        // The result is discarded; the call only makes sure the shared host is up before the event
        // is posted.
        TestHost.server();
        final MinecraftServer server = new MinecraftServer();
        // The generator reads the property while the event is handled, so it is set before the
        // post. It is cleared in finally so that a post that throws cannot leave an export folder
        // set for later tests.
        System.setProperty(BlueprintGenerator.OUTPUT_PROPERTY, out);
        try {
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        } finally {
            System.clearProperty(BlueprintGenerator.OUTPUT_PROPERTY);
        }
        // The server is handed back so the caller can see whether handling the event stopped it.
        return server;
    }

    /**
     * Collects only regular files, as paths relative to root with backslashes turned into slashes.
     * That lets a disk folder and the resource tree compare equal on any platform, while empty
     * folders are ignored; try-with-resources closes the walk.
     */
    private static Set<String> files(final Path root) throws Exception {
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .collect(Collectors.toSet());
        }
    }

    @Test
    void serverStartWithPropertyWritesEveryShippedBlueprintAndHalts(@TempDir final Path dir) throws Exception {
        final MinecraftServer server = startWith(dir.toString());
        // Exporting stops the server once the writing is done.
        assertFalse(server.isRunning());
        // Path.of on the resource URI works only while the resources sit in a plain folder on the
        // class path, not inside a jar.
        final Path shipped = Path.of(BlueprintExportTest.class.getClassLoader().getResource("albevo_blueprints").toURI());
        // Set equality means no blueprint is missing and none is extra; only names are compared,
        // not file contents.
        assertEquals(files(shipped), files(dir));
    }

    @Test
    void failedExportStillHaltsAndBlankPropertyLeavesServerRunning(@TempDir final Path dir) throws Exception {
        // A plain file where the output folder should be makes the writing fail.
        final Path file = Files.writeString(dir.resolve("not-a-folder"), "x");
        // Even after the failed export the server is stopped.
        assertFalse(startWith(file.toString()).isRunning());
        // A property holding only whitespace counts as unset, so nothing is exported and the
        // server keeps running.
        assertTrue(startWith(" ").isRunning());
    }

    @Test
    void decorScanIsLaidOverTheFarmButNotOverItsMachines(@TempDir final Path dir) throws Exception {
        final HolderLookup.Provider reg = registries();
        final Blueprint bare = BlueprintGenerator.build(1, CropType.WHEAT, reg);
        // The returned set is changed with addAll below, so keep-clear cells count as protected
        // together with the machine cells.
        final Set<BlockPos> machine = BlueprintGenerator.farmMachineCells(1, CropType.WHEAT);
        machine.addAll(BlueprintGenerator.farmKeepClear(1, CropType.WHEAT));
        // The cell at x = 0, z = 0 on the topmost layer; the next line confirms it lies outside
        // every protected cell.
        final BlockPos top = new BlockPos(0, bare.getSizeY() - 1, 0);
        assertFalse(machine.contains(top));
        // Taken from a fresh call rather than from the set enlarged above, so it is a real machine
        // cell and not a keep-clear one.
        final BlockPos machineCell = BlueprintGenerator.farmMachineCells(1, CropType.WHEAT).iterator().next();

        // The scan starts as the bare farm, so the two redstone blocks are its only differences.
        final Blueprint scan = BlueprintGenerator.build(1, CropType.WHEAT, reg);
        scan.addBlockState(top, Blocks.REDSTONE_BLOCK.defaultBlockState());
        scan.addBlockState(machineCell, Blocks.REDSTONE_BLOCK.defaultBlockState());
        // The scan is stored under the same relative path the generator uses, so a lookup rooted
        // at dir finds it.
        final Path file = dir.resolve(BlueprintGenerator.path(1, CropType.WHEAT));
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            BlueprintUtil.writeToStream(out, scan);
        }

        // With the property unset, load returns null even though the file exists.
        assertNull(DecorOverlay.load(BlueprintGenerator.path(1, CropType.WHEAT), reg)); // property unset
        System.setProperty(DecorOverlay.DECOR_PROPERTY, dir.toString());
        final Blueprint decorated;
        try {
            // The level-2 path has no file under dir, so load again returns null.
            assertNull(DecorOverlay.load(BlueprintGenerator.path(2, CropType.WHEAT), reg)); // no such scan
            // buildDecorated reads the property itself, so it has to run inside the try, before
            // the property is cleared.
            decorated = BlueprintGenerator.buildDecorated(1, CropType.WHEAT, reg);
        } finally {
            System.clearProperty(DecorOverlay.DECOR_PROPERTY);
        }
        // A free cell takes the decor block.
        assertEquals(Blocks.REDSTONE_BLOCK.defaultBlockState(), decorated.getBlockState(top));
        // A machine cell keeps the bare farm's state, whatever the scan holds there.
        assertEquals(bare.getBlockState(machineCell), decorated.getBlockState(machineCell));
    }

    /** A w x 1 x 1 blueprint anchored at x = anchor, with stone and the hut tag on the anchor. */
    private static Blueprint strip(final int w, final int anchor) {
        // Dimensions go in as shorts in x, y, z order, and the height and depth are 1.
        final Blueprint bp = new Blueprint((short) w, (short) 1, (short) 1, registries());
        final BlockPos a = new BlockPos(anchor, 0, 0);
        bp.addBlockState(a, Blocks.STONE_BRICKS.defaultBlockState());
        final CompoundTag hut = new CompoundTag();
        // The tag records its own x, which padding and cropping have to shift along with the
        // block.
        hut.putInt("x", anchor);
        // The data provider starts empty; padding is expected to add the corner entries checked
        // below.
        hut.put("blueprintDataProvider", new CompoundTag());
        // Tile entities are indexed [y][z][x], so this puts the tag on the anchor cell.
        bp.getTileEntities()[0][0][anchor] = hut;
        // The primary offset is what the padding and cropping steps line up on.
        bp.setCachePrimaryOffset(a);
        return bp;
    }

    @Test
    void padKeepsTheAnchorInPlaceAndCropCutsAroundIt() {
        // The comment's example: 7 wide anchored at 2 and 9 wide anchored at 5 give a 10-wide box.
        final Blueprint small = strip(7, 2);
        final Blueprint fits = strip(10, 5);
        // Across the three inputs, the most room left of the anchor is 5 (anchors 2, 5, 5) and the
        // most room right of it is 4 (7-2-1, 9-5-1, 10-5-1). That gives 5 + 1 + 4 = 10 wide.
        final List<Blueprint> out = BlueprintPad.sameBox(List.of(small, strip(9, 5), fits), registries());
        final Blueprint padded = out.get(0);
        assertEquals(List.of(10, 10), List.of((int) padded.getSizeX(), (int) out.get(1).getSizeX()));
        // A blueprint that already has the box's shape is returned as the same object, not a copy.
        assertSame(fits, out.get(2));
        // The small strip is shifted right by 3, moving its anchor from 2 to 5.
        assertEquals(new BlockPos(5, 0, 0), padded.getPrimaryBlockOffset());
        assertEquals(Blocks.STONE_BRICKS.defaultBlockState(), padded.getBlockState(new BlockPos(5, 0, 0)));
        final CompoundTag hut = padded.getTileEntities()[0][0][5];
        // The hut tag moves with the block, and its stored x is updated from 2 to 5.
        assertEquals(5, hut.getInt("x"));
        assertEquals(2, small.getTileEntities()[0][0][2].getInt("x")); // the input stays as it was
        // The corners are measured from the anchor: -5 reaches the left edge and 4 the right edge,
        // covering all 10 cells.
        assertEquals(-5, hut.getCompound("blueprintDataProvider").getCompound("corner1").getInt("x"));
        assertEquals(4, hut.getCompound("blueprintDataProvider").getCompound("corner2").getInt("x"));
        small.setEntities(new CompoundTag[] {new CompoundTag()});
        // Once an input carries an entity, sameBox refuses the whole list.
        assertThrows(IllegalArgumentException.class, () -> BlueprintPad.sameBox(List.of(small, fits), registries()));

        // Crop, the other way: a 12-wide scan anchored at 6 cut to an 8-wide design anchored at 3.
        final Blueprint scan = strip(12, 6);
        scan.addBlockState(new BlockPos(3, 0, 0), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // The cut starts at scan x = 6 - 3 = 3 and spans 8 cells to x = 10, so scan x = 3 becomes
        // cut x = 0.
        final Blueprint cut = BlueprintPad.crop(scan, strip(8, 3), registries());
        assertEquals(Blocks.REDSTONE_BLOCK.defaultBlockState(), cut.getBlockState(new BlockPos(0, 0, 0)));
        // The hut tag is moved with the cut, from x = 6 to x = 3.
        assertEquals(3, cut.getTileEntities()[0][0][3].getInt("x"));
        // An anchor at 0 would need scan cells 6 to 13, beyond the 12-wide scan, so the scan comes
        // back unchanged.
        assertSame(scan, BlueprintPad.crop(scan, strip(8, 0), registries())); // does not fit: unchanged
    }

    @Test
    void overlayRules() {
        final BlockState shaftX = AllBlocks.SHAFT.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.X);
        // Both strips are 5 wide with stone bricks and the hut tag at x = 4, so their anchors
        // agree. Positions x = 0 and x = 3 are passed as machine cells.
        final Blueprint gen = strip(5, 4);
        gen.addBlockState(new BlockPos(0, 0, 0), shaftX);
        gen.addBlockState(new BlockPos(1, 0, 0), ModBlocks.blockSolidSubstitution.get().defaultBlockState());
        gen.addBlockState(new BlockPos(2, 0, 0), Blocks.AIR.defaultBlockState());
        gen.addBlockState(new BlockPos(3, 0, 0), shaftX);
        final Blueprint decor = strip(5, 4);
        decor.addBlockState(new BlockPos(0, 0, 0), AllBlocks.ANDESITE_ENCASED_SHAFT.getDefaultState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.X));
        decor.addBlockState(new BlockPos(1, 0, 0), Blocks.DIRT.defaultBlockState());
        decor.addBlockState(new BlockPos(2, 0, 0), Blocks.CHEST.defaultBlockState());
        final CompoundTag chest = new CompoundTag();
        chest.putString("id", "minecraft:chest");
        decor.getTileEntities()[0][0][2] = chest;
        decor.addBlockState(new BlockPos(3, 0, 0), AllBlocks.ANDESITE_ENCASED_SHAFT.getDefaultState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.Z));
        decor.setEntities(new CompoundTag[] {new CompoundTag(), new CompoundTag()});

        // Traced per x: 0 is a machine shaft under an encased shaft on the same axis; 1 is a
        // substitution under dirt; 2 is air under a chest with a tag; 3 is a machine shaft under
        // an encased shaft on another axis. The decor also carries two entities.
        final DecorOverlay.Result r = DecorOverlay.apply(gen, decor,
                Set.of(new BlockPos(0, 0, 0), new BlockPos(3, 0, 0)));
        // The result record is compared whole, so every one of its four counts must match.
        assertEquals(new DecorOverlay.Result(2, 1, 1, 2), r);
        // At a machine cell the encased shaft on the same axis replaces the plain shaft.
        assertEquals(decor.getBlockState(new BlockPos(0, 0, 0)), gen.getBlockState(new BlockPos(0, 0, 0)));
        // At x = 3 the encased shaft differs from x = 0 only in axis, and the generated plain
        // shaft stays.
        assertEquals(shaftX, gen.getBlockState(new BlockPos(3, 0, 0)));
        // The substitution block stays even though the decor has dirt there.
        assertEquals(ModBlocks.blockSolidSubstitution.get(), gen.getBlockState(new BlockPos(1, 0, 0)).getBlock());
        // The chest's tile tag comes over along with the chest block.
        assertEquals(chest, gen.getTileEntities()[0][0][2]);
        // Anchors at x = 4 and x = 3 do not line up, so apply rejects the pair.
        assertThrows(IllegalArgumentException.class, () -> DecorOverlay.apply(strip(5, 4), strip(5, 3), Set.of()));
    }
}
