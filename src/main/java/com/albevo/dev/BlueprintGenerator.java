/*
 * Builds Structurize blueprints for every generated colony building and writes them as files under
 * a pack root. Each build method sizes a box, either from a layout's bounds or from fixed sizes,
 * fills the upper part with air, paints the layout's block states over that fill in
 * blueprint-local coordinates, then attaches a colony-building tag at the hut cell, which is also
 * set as the primary offset. The path helpers give each level's relative file path, which is both
 * stored in that tag and used by writeAll as the output location. writeAll drives the whole run:
 * writeLevels builds every level of one building, pads them to a common box through
 * BlueprintPad.sameBox and only then writes them, and crop farms also merge a decor overlay while
 * keeping machine and arm cells out of it.
 */
package com.albevo.dev;

import com.albevo.AlbeVo;
import com.albevo.beefarm.BeeFarmLayout;
import com.albevo.block.ModBlocksCC;
import com.albevo.boat.DockLayout;
import com.albevo.brass.BrassLayout;
import com.albevo.courier.CourierOffice;
import com.albevo.factory.power.PowerPlacer;
import com.albevo.factory.power.PowerTrain;
import com.albevo.farm.layout.Cell;
import com.albevo.farm.layout.CropType;
import com.albevo.farm.layout.FarmLayout;
import com.albevo.farm.layout.FarmPart;
import com.albevo.farm.place.FarmPlacer;
import com.albevo.fluidhub.FluidHubLayout;
import com.albevo.horse.HorseStationLayout;
import com.albevo.industry.IndustryLayout;
import com.albevo.lift.LiftLayout;
import com.albevo.pack.FarmPaths;
import com.albevo.precision.PrecisionLayout;
import com.albevo.spout.SpoutFactoryLayout;
import com.albevo.steam.SteamPlantLayout;
import com.ldtteam.structurize.blocks.ModBlocks;
import com.ldtteam.structurize.blocks.schematic.BlockSolidSubstitution;
import com.ldtteam.structurize.blocks.schematic.BlockSubstitution;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.blueprints.v1.BlueprintUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * Dev tool: builds the blueprints of every generated building (farms, factories, huts, elevator) and
 * writes them under a pack root.
 */
public final class BlueprintGenerator {

    /**
     * Every member is static, so the private constructor leaves no way to create an instance.
     */
    private BlueprintGenerator() {
    }

    /** System property naming the output root for the generated blueprints. */
    public static final String OUTPUT_PROPERTY = "albevo.genBlueprints";

    /** Assemble a single level's blueprint. */
    public static Blueprint build(int level, CropType crop, HolderLookup.Provider registries) {
        // All crop farms share the createfarm id, so their hut tags carry the same building type;
        // path adds a per-crop folder, so each crop and level still gets its own file.
        return buildFarm(FarmLayout.of(level, crop), "createfarm", path(level, crop), registries);
    }

    /** Assemble a single Tree Farm level's blueprint. */
    public static Blueprint buildTrees(int level, HolderLookup.Provider registries) {
        // Tree farms go through the same farm pipeline under the treefarm id; buildFarm places the
        // tree-farm hut block itself whenever the layout reports trees().
        return buildFarm(FarmLayout.trees(level), "treefarm", treePath(level), registries);
    }

    /** Assemble a single courier office level's blueprint. */
    public static Blueprint buildCourierOffice(int level, HolderLookup.Provider registries) {
        // Width and depth come from CourierOffice for the level and the height is fixed at 6; all
        // three are cast to short below, so they must stay at or under Short.MAX_VALUE, or the
        // cast wraps them.
        int sx = CourierOffice.sizeX(level);
        int sz = CourierOffice.sizeZ(level);
        int sy = 6;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 1; y < sy; y++) { // y = 0 is left unpainted; the rest is air
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // CourierOffice.blocks positions are used as blueprint-local exactly as given, with no
        // origin shift, unlike the bounds-based builders further down; they are added after the
        // air fill, so they replace it at those cells.
        CourierOffice.blocks(level).forEach(bp::addBlockState);

        BlockPos anchor = CourierOffice.HUT;
        String id = "factorycourier";
        // The tile-entity grid is indexed [y][z][x]. The hut tag goes at the anchor cell so the
        // hut placed there carries its colony-building data; CourierOffice.HUT is already
        // blueprint-local, so nothing is subtracted from it.
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, courierOfficePath(level), anchor, sx, sy, sz);
        // The anchor doubles as the primary offset, so the blueprint is positioned by its hut
        // cell, the same point that hutTag measures its corners from.
        bp.setCachePrimaryOffset(anchor);
        // The blueprint name matches the file name that courierOfficePath produces; level 2, for
        // example, gives factorycourier2.blueprint in both places.
        bp.setName(id + level + ".blueprint");
        // A mod is appended only when it is missing, so these additions never duplicate an entry
        // that the list already holds.
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble the base elevator blueprint (5×12×8) with its hut tag. */
    public static Blueprint buildElevator(HolderLookup.Provider registries) {
        // Only the base elevator carries a hut tag. Its box is 5 wide, 12 high and 8 deep: the
        // width and depth are the ones liftBlueprint fixes and the height is the 12 passed to it,
        // which is why those same three numbers are repeated in the hutTag call.
        String id = "elevator";
        // The name elevator1 matches the file stem of elevatorPath, so the blueprint name and the
        // written file agree.
        Blueprint bp = liftBlueprint(LiftLayout.base(), LiftLayout.BASE_HEIGHT, LiftLayout.HUT, id + "1", registries);
        BlockPos anchor = LiftLayout.HUT;
        // The tag is added after liftBlueprint returns, because that helper sets no tile entities
        // at all.
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + "1", elevatorPath(), anchor, LiftLayout.WIDTH, LiftLayout.BASE_HEIGHT, LiftLayout.DEPTH);
        return bp;
    }

    /** Assemble the floor-up elevator blueprint. */
    public static Blueprint buildElevatorUp(HolderLookup.Provider registries) {
        // The floor-up piece is 7 high and anchored at LiftLayout.contact(1); it gets no hut tag,
        // only blocks, a name and the required mods.
        return liftBlueprint(LiftLayout.up(), LiftLayout.UP_HEIGHT, LiftLayout.contact(1), "elevatorfloorup", registries);
    }

    /** Assemble the floor-down elevator blueprint. */
    public static Blueprint buildElevatorDown(HolderLookup.Provider registries) {
        // The floor-down piece is one layer shorter than floor-up, at 6, and uses the same contact
        // anchor.
        return liftBlueprint(LiftLayout.down(), LiftLayout.DOWN_HEIGHT, LiftLayout.contact(1), "elevatorfloordown", registries);
    }

    /** The shared 5×y×8 elevator blueprint: air box + the given cells, no tile entities. */
    private static Blueprint liftBlueprint(Map<BlockPos, net.minecraft.world.level.block.state.BlockState> blocks,
            int sy, BlockPos anchor, String name, HolderLookup.Provider registries) {
        // Every lift piece shares the fixed 5-wide, 8-deep footprint; only the height and the
        // cells vary between callers.
        int sx = LiftLayout.WIDTH;
        int sz = LiftLayout.DEPTH;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        // Unlike most builders, this air fill starts at y = 0, so the bottom layer of every lift
        // piece is cleared as well.
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // The given cells are painted after the air box, so they take its place; their positions
        // are already blueprint-local.
        blocks.forEach(bp::addBlockState);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(name + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single fluid-hub level's blueprint. */
    public static Blueprint buildFluidHub(int level, HolderLookup.Provider registries) {
        // Width 11 and depth 6 are fixed; only the height depends on the level, through
        // FluidHubLayout.height.
        int sx = FluidHubLayout.WIDTH;
        int sy = FluidHubLayout.height(level);
        int sz = FluidHubLayout.DEPTH;
        BlockPos anchor = FluidHubLayout.HUT;
        String id = "fluidhub";
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 1; y < sy; y++) { // y = 0 is left unpainted; the rest is air
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // FluidHubLayout.blocks positions are used as they are, with no origin shift, and are
        // painted over the air fill.
        FluidHubLayout.blocks(level).forEach(bp::addBlockState);
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, fluidHubPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble the dock level-1 blueprint. */
    public static Blueprint buildDock(HolderLookup.Provider registries) {
        // The dock is a single fixed 9×5×9 level; writeAll writes it directly, without the
        // shared-box padding that writeLevels applies.
        int sx = DockLayout.WIDTH;
        int sy = DockLayout.HEIGHT;
        int sz = DockLayout.DEPTH;
        BlockPos anchor = DockLayout.HUT;
        String id = "dock";
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        // The substitution state is fetched once and then reused for every kept cell in the loop
        // below.
        var keep = ((com.ldtteam.structurize.blocks.schematic.BlockSubstitution)
                com.ldtteam.structurize.blocks.ModBlocks.blockSubstitution.get()).defaultBlockState();
        // This fill also covers y = 0, so every cell of the dock box gets either the marker or air
        // before the layout blocks go on top.
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    var p = new BlockPos(x, y, z);
                    // Kept cells get the substitution marker so the world block there stays as it is.
                    bp.addBlockState(p, DockLayout.kept(p) ? keep : Blocks.AIR.defaultBlockState());
                }
            }
        }
        // DockLayout blocks are painted last, so they replace both air and markers wherever they
        // overlap.
        DockLayout.blocks().forEach(bp::addBlockState);
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + "1", dockPath(), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + "1.blueprint");
        List<String> mods = bp.getRequiredMods();
        // structurize is listed here because the kept cells hold its substitution block.
        for (String mod : new String[] {"minecolonies", "structurize", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble the horse-station level-1 blueprint. */
    public static Blueprint buildHorseStation(HolderLookup.Provider registries) {
        // A fixed 13×6×7 box; as with the dock, only level 1 exists, and writeAll writes it
        // without padding.
        int sx = HorseStationLayout.WIDTH;
        int sy = HorseStationLayout.HEIGHT;
        int sz = HorseStationLayout.DEPTH;
        BlockPos anchor = HorseStationLayout.HUT;
        String id = "horsestation";
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 1; y < sy; y++) { // y = 0 is left unpainted; the rest is air
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        HorseStationLayout.blocks().forEach(bp::addBlockState);
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + "1", horseStationPath(), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + "1.blueprint");
        List<String> mods = bp.getRequiredMods();
        // The required mods differ per building; this one lists quark where most of the others
        // list create.
        for (String mod : new String[] {"minecolonies", "quark", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single bee-farm level's blueprint. */
    public static Blueprint buildBeeFarm(int level, HolderLookup.Provider registries) {
        // bounds gives two corners, with b[0] used as the low corner and b[1] as the high one;
        // each size is max - min + 1, so x running from -4 to 6 gives sx = 11.
        BlockPos[] b = BeeFarmLayout.bounds(level);
        int sx = b[1].getX() - b[0].getX() + 1;
        int sy = b[1].getY() - b[0].getY() + 1;
        int sz = b[1].getZ() - b[0].getZ() + 1;
        BlockPos origin = b[0];
        // Layout positions become blueprint-local by subtracting the low corner; a HUT at (2, 1,
        // 0) with origin (-4, -1, -3), for example, becomes anchor (6, 2, 3).
        BlockPos anchor = BeeFarmLayout.HUT.subtract(origin);
        String id = "beefarm";

        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        // With an origin y of -2, local layers 0 to 2 (absolute -2, -1 and 0) are skipped and left
        // unpainted, and air starts at local 3.
        for (int y = 0; y < sy; y++) {
            // Air only from absolute y >= 1.
            if (y + origin.getY() < 1) continue;
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Every layout block is shifted by the same origin as the anchor, so the hut block and the
        // hut tag land on the same cell.
        BeeFarmLayout.blocks(level).forEach((p, s) -> bp.addBlockState(p.subtract(origin), s));

        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, beeFarmPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single precision-factory level's blueprint. */
    public static Blueprint buildPrecisionFactory(int level, HolderLookup.Provider registries) {
        // Same bounds-based sizing as the bee farm: the low corner b[0] becomes the blueprint
        // origin, and sizes are max - min + 1 per axis.
        BlockPos[] b = PrecisionLayout.bounds(level);
        int sx = b[1].getX() - b[0].getX() + 1;
        int sy = b[1].getY() - b[0].getY() + 1;
        int sz = b[1].getZ() - b[0].getZ() + 1;
        BlockPos origin = b[0];
        BlockPos anchor = PrecisionLayout.HUT.subtract(origin);
        String id = "precisionfactory";

        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 0; y < sy; y++) {
            if (y + origin.getY() < 1) continue; // air only from absolute y >= 1
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Blocks are shifted by origin exactly as the anchor was, and they overwrite the air
        // painted above.
        PrecisionLayout.blocks(level).forEach((p, s) -> bp.addBlockState(p.subtract(origin), s));

        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, precisionFactoryPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single spout-factory level's blueprint. */
    public static Blueprint buildSpoutFactory(int level, HolderLookup.Provider registries) {
        // Spout factory sizing follows the same bounds pattern: span plus one on each axis, with
        // b[0] as the origin.
        BlockPos[] b = SpoutFactoryLayout.bounds(level);
        int sx = b[1].getX() - b[0].getX() + 1;
        int sy = b[1].getY() - b[0].getY() + 1;
        int sz = b[1].getZ() - b[0].getZ() + 1;
        BlockPos origin = b[0];
        BlockPos anchor = SpoutFactoryLayout.HUT.subtract(origin);
        String id = "spoutfactory";

        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 0; y < sy; y++) {
            if (y + origin.getY() < 1) continue; // air only from absolute y >= 1
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Layout blocks go on after the air fill, each shifted by origin into blueprint-local
        // coordinates.
        SpoutFactoryLayout.blocks(level).forEach((p, s) -> bp.addBlockState(p.subtract(origin), s));

        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, spoutFactoryPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single steam-plant level's blueprint. */
    public static Blueprint buildSteamPlant(int level, HolderLookup.Provider registries) {
        // Steam plant sizing comes from SteamPlantLayout.bounds in the same way, so taller level
        // bounds give a taller box.
        BlockPos[] b = SteamPlantLayout.bounds(level);
        int sx = b[1].getX() - b[0].getX() + 1;
        int sy = b[1].getY() - b[0].getY() + 1;
        int sz = b[1].getZ() - b[0].getZ() + 1;
        BlockPos origin = b[0];
        BlockPos anchor = SteamPlantLayout.HUT.subtract(origin);
        String id = "steamplant";

        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 0; y < sy; y++) {
            if (y + origin.getY() < 1) continue; // air only from absolute y >= 1
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // The origin shift is applied to every block, keeping blocks and the anchor in the same
        // frame.
        SteamPlantLayout.blocks(level).forEach((p, s) -> bp.addBlockState(p.subtract(origin), s));

        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, steamPlantPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single brass-factory level's blueprint. */
    public static Blueprint buildBrass(int level, HolderLookup.Provider registries) {
        // Brass factory sizing uses the same bounds pattern as the other bounds-based builders.
        BlockPos[] b = BrassLayout.bounds(level);
        int sx = b[1].getX() - b[0].getX() + 1;
        int sy = b[1].getY() - b[0].getY() + 1;
        int sz = b[1].getZ() - b[0].getZ() + 1;
        BlockPos origin = b[0];
        // The hut position comes from the hut() method rather than a HUT constant, but it is
        // shifted by origin the same way.
        BlockPos anchor = BrassLayout.hut().subtract(origin);
        String id = "brassfactory";

        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 0; y < sy; y++) {
            if (y + origin.getY() < 1) continue; // air only from absolute y >= 1
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        BrassLayout.blocks(level).forEach((p, s) -> bp.addBlockState(p.subtract(origin), s));

        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, brassPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single industrial-complex level's blueprint. */
    public static Blueprint buildIndustry(int level, HolderLookup.Provider registries) {
        // Fixed 13-by-9 footprint; the height grows with the level via IndustryLayout.height, and
        // writeAll writes five levels of this building where the others get three.
        int sx = IndustryLayout.WIDTH;
        int sy = IndustryLayout.height(level);
        int sz = IndustryLayout.DEPTH;
        BlockPos anchor = IndustryLayout.HUT;
        String id = "industrialcomplex";
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        for (int y = 1; y < sy; y++) { // y = 0 is left unpainted; the rest is air
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // IndustryLayout.blocks positions are used without a shift, like the courier office and
        // fluid hub, and replace the air fill.
        IndustryLayout.blocks(level).forEach(bp::addBlockState);
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, industryPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /**
     * The relative path is passed through FarmPaths.grouped; level 2 passes
     * industrialcomplex/industrialcomplex2.blueprint, and the result is used both as the output
     * location and as the path in the hut tag.
     */
    public static String industryPath(int level) {
        return FarmPaths.grouped("industrialcomplex/industrialcomplex" + level + ".blueprint");
    }

    /**
     * Folder and file stem are both brassfactory, with the level appended to the stem only.
     */
    public static String brassPath(int level) {
        return FarmPaths.grouped("brassfactory/brassfactory" + level + ".blueprint");
    }

    /**
     * Same folder-plus-levelled-stem pattern for the steam plant.
     */
    public static String steamPlantPath(int level) {
        return FarmPaths.grouped("steamplant/steamplant" + level + ".blueprint");
    }

    /**
     * Same pattern for the precision factory; level 3 passes
     * precisionfactory/precisionfactory3.blueprint.
     */
    public static String precisionFactoryPath(int level) {
        return FarmPaths.grouped("precisionfactory/precisionfactory" + level + ".blueprint");
    }

    public static String spoutFactoryPath(int level) {
        return FarmPaths.grouped("spoutfactory/spoutfactory" + level + ".blueprint");
    }

    /**
     * Same pattern for the bee farm, one file per level in a shared folder.
     */
    public static String beeFarmPath(int level) {
        return FarmPaths.grouped("beefarm/beefarm" + level + ".blueprint");
    }

    /**
     * Dock and horse station exist only as level 1, so their paths take no level and always end in
     * 1.blueprint.
     */
    public static String dockPath() {
        return FarmPaths.grouped("dock/dock1.blueprint");
    }

    public static String horseStationPath() {
        return FarmPaths.grouped("horsestation/horsestation1.blueprint");
    }

    public static String fluidHubPath(int level) {
        return FarmPaths.grouped("fluidhub/fluidhub" + level + ".blueprint");
    }

    /**
     * The base elevator file sits in the elevator folder as elevator1, the name buildElevator
     * gives its blueprint.
     */
    public static String elevatorPath() {
        return FarmPaths.grouped("elevator/elevator1.blueprint");
    }

    /**
     * The floor pieces share the elevator folder but carry no level number in their file names.
     */
    public static String elevatorUpPath() {
        return FarmPaths.grouped("elevator/elevatorfloorup.blueprint");
    }

    public static String elevatorDownPath() {
        return FarmPaths.grouped("elevator/elevatorfloordown.blueprint");
    }

    /**
     * Folder and file stem share one id string; level 3 gives
     * factorycourier/factorycourier3.blueprint before grouping.
     */
    public static String courierOfficePath(int level) {
        String id = "factorycourier";
        return FarmPaths.grouped(id + "/" + id + level + ".blueprint");
    }

    /**
     * Same shared-id pattern for the tree farm, whose file name also matches the name buildFarm
     * sets.
     */
    public static String treePath(int level) {
        String id = "treefarm";
        return FarmPaths.grouped(id + "/" + id + level + ".blueprint");
    }

    private static Blueprint buildFarm(FarmLayout layout, String schematicName, String schematicPath,
            HolderLookup.Provider registries) {
        // level and crop are read back from the layout: crop feeds FarmPlacer, and level feeds the
        // power-train decor and the blueprint name.
        int level = layout.level();
        CropType crop = layout.crop();
        // The box spans the layout's min..max on each axis; a layout running from x -5 to 9 gives
        // sx = 15.
        int sx = layout.maxX() - layout.minX() + 1;
        int sy = layout.maxY() - layout.minY() + 1;
        int sz = layout.maxZ() - layout.minZ() + 1;

        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        // Solid substitution marker for the ground layers, fetched once and reused for every
        // ground cell.
        var solidSubst = ((BlockSolidSubstitution) ModBlocks.blockSolidSubstitution.get()).defaultBlockState();
        // With minY = -3, local y 0 and 1 (layout -3 and -2) stay unpainted, local 2 and 3 (layout
        // -1 and 0) get markers, and local 4 upward is air.
        for (int y = 0; y < sy; y++) {
            // Layout y -1 and 0 get solid substitution markers, lower layers stay unpainted, and
            // everything from y = 1 up is air.
            if (y + layout.minY() < 1) {
                if (y + layout.minY() < -1) {
                    continue;
                }
                for (int z = 0; z < sz; z++) {
                    for (int x = 0; x < sx; x++) {
                        bp.addBlockState(new BlockPos(x, y, z), solidSubst);
                    }
                }
                continue;
            }
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Layout cells overwrite the ground markers and the air fill.
        for (Cell cell : layout.cells()) {
            // local() shifts each cell by the layout minimum, putting it in the same frame as the
            // air and marker fill.
            bp.addBlockState(local(layout, cell), FarmPlacer.stateFor(cell, crop, false));
        }
        if (layout.power() != null) {
            // With minX = -5, ax is 3, so a power cell at train x 0 lands at local x 3, which is
            // layout x -2; ay and az follow the same rule.
            int ax = -2 - layout.minX(); // power train origin at layout (-2, 5, -3)
            int ay = 5 - layout.minY();
            int az = -3 - layout.minZ();
            for (PowerTrain.PowerCell c : layout.power().cells()) {
                bp.addBlockState(new BlockPos(ax + c.x(), ay + c.y(), az + c.z()), PowerPlacer.stateFor(c));
            }
            // Decor shares the cells' origin, but its states also depend on the level.
            for (PowerTrain.PowerDeco d : layout.power().deco()) {
                bp.addBlockState(new BlockPos(ax + d.x(), ay + d.y(), az + d.z()), PowerPlacer.stateFor(d, level));
            }
        }

        // The first HUT cell is the anchor; a layout with no HUT cell makes get(0) throw, so every
        // farm layout needs one.
        BlockPos anchor = local(layout, layout.cells(FarmPart.HUT).get(0));
        if (layout.trees()) {
            // Tree farms place their own hut block, facing south.
            bp.addBlockState(anchor, ModBlocksCC.HUT_TREE_FARM.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        }
        // The tag is set after any tree hut block, so the anchor cell ends up with both its state
        // and its colony data.
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(schematicName, schematicName + level, schematicPath, anchor, sx, sy, sz);

        bp.setCachePrimaryOffset(anchor);
        bp.setName(schematicName + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        // Farm blueprints need createdeco as well as create, added only if missing.
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /**
     * Blueprint-local positions of the layout cells and the power-train cells for this level, i.e. the
     * cells {@link DecorOverlay} must leave alone.
     */
    public static Set<BlockPos> farmMachineCells(int level, CropType crop) {
        // Rebuilds the same layout as build, so these positions match that blueprint's cells;
        // power cells use the same (-2, 5, -3) train origin as buildFarm, while power decor
        // positions are not added.
        FarmLayout layout = FarmLayout.of(level, crop);
        Set<BlockPos> out = new HashSet<>();
        for (Cell cell : layout.cells()) {
            out.add(local(layout, cell));
        }
        if (layout.power() != null) {
            for (PowerTrain.PowerCell c : layout.power().cells()) {
                // This is the train origin plus the cell offset, written inline; minX -5 and c.x 1
                // give local x 4.
                out.add(new BlockPos(-2 - layout.minX() + c.x(), 5 - layout.minY() + c.y(), -3 - layout.minZ() + c.z()));
            }
        }
        return out;
    }

    /**
     * Blueprint-local cells the moving arm (gantry carriage, chassis, harvester, contraption chest) can
     * sweep through: its bounding box stretched along z by the gantry shaft's reach, plus every chassis
     * row across the full x span of the layout.
     */
    public static Set<BlockPos> farmKeepClear(int level, CropType crop) {
        FarmLayout layout = FarmLayout.of(level, crop);
        List<Cell> arm = new ArrayList<>();
        // These four parts are pooled, and their cells give one bounding box for the arm.
        for (FarmPart part : new FarmPart[]{FarmPart.GANTRY_CARRIAGE, FarmPart.CHASSIS, FarmPart.HARVESTER,
                FarmPart.CONTRAPTION_CHEST}) {
            arm.addAll(layout.cells(part));
        }
        Set<BlockPos> out = new HashSet<>();
        // An empty arm means nothing to keep clear; returning here also keeps the orElseThrow
        // calls below from running on empty streams.
        if (arm.isEmpty()) {
            return out;
        }
        int x0 = arm.stream().mapToInt(Cell::x).min().orElseThrow();
        int x1 = arm.stream().mapToInt(Cell::x).max().orElseThrow();
        int y0 = arm.stream().mapToInt(Cell::y).min().orElseThrow();
        int y1 = arm.stream().mapToInt(Cell::y).max().orElseThrow();
        int z0 = arm.stream().mapToInt(Cell::z).min().orElseThrow();
        // home is the carriage's lowest z and far the shaft's highest z; when a part is missing,
        // the fallbacks make far - home zero, so no stretch is added.
        int home = layout.cells(FarmPart.GANTRY_CARRIAGE).stream().mapToInt(Cell::z).min().orElse(z0);
        int far = layout.cells(FarmPart.GANTRY_SHAFT).stream().mapToInt(Cell::z).max().orElse(home);
        // The box is stretched along +z by far - home: a carriage min z of 2, a shaft max z of 10
        // and an arm max z of 4 give z1 = 12.
        int z1 = arm.stream().mapToInt(Cell::z).max().orElseThrow() + (far - home);
        // The loop bounds are layout coordinates; each cell is shifted to blueprint-local as it is
        // added, and the set drops any repeats.
        for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) {
                    out.add(new BlockPos(x - layout.minX(), y - layout.minY(), z - layout.minZ()));
                }
            }
        }
        // Each chassis row is kept clear across the layout's whole x span.
        for (Cell c : layout.cells(FarmPart.CHASSIS)) {
            // x runs over the whole layout width, so each chassis row covers local x 0..sx-1 at
            // that cell's y and z.
            for (int x = layout.minX(); x <= layout.maxX(); x++) {
                out.add(new BlockPos(x - layout.minX(), c.y() - layout.minY(), c.z() - layout.minZ()));
            }
        }
        return out;
    }

    /**
     * {@link #build} plus the decor overlay for this blueprint's path, if one loads; machine cells and the
     * arm's sweep are kept out of the overlay. Without an overlay the bare blueprint is returned.
     */
    public static Blueprint buildDecorated(int level, CropType crop, HolderLookup.Provider registries)
            throws java.io.IOException {
        // The bare farm is built first, and the overlay is looked up under the same path this
        // blueprint is written to.
        Blueprint bp = build(level, crop, registries);
        Blueprint decor = DecorOverlay.load(path(level, crop), registries);
        // A null overlay leaves the bare blueprint as it is.
        if (decor != null) {
            // farmMachineCells returns a fresh set, so adding the keep-clear cells to it touches
            // no other state.
            Set<BlockPos> fixed = farmMachineCells(level, crop);
            fixed.addAll(farmKeepClear(level, crop));
            // The decor is cropped to the output box before it is applied.
            DecorOverlay.Result result = DecorOverlay.apply(bp, BlueprintPad.crop(decor, bp, registries), fixed);
            // The logged counts all come from the Result that apply returned for this blueprint.
            AlbeVo.LOGGER.info("Decorated {}: {} cells from the scan, {} machine cells kept, {} terrain cells kept, {} entities dropped", path(level, crop), result.decor(), result.machineKept(), result.terrainKept(), result.entitiesDropped());
        }
        return bp;
    }

    /**
     * Crop farms nest one folder per crop: the crop's id() names the middle folder, and the file
     * is createfarm plus the level.
     */
    public static String path(int level, CropType crop) {
        return FarmPaths.grouped("createfarm/" + crop.id() + "/createfarm" + level + ".blueprint");
    }

    /** Assemble a single cobblestone-factory level's blueprint. */
    public static Blueprint buildCobble(int level, HolderLookup.Provider registries) {
        com.albevo.factory.cobble.layout.CobbleLayout layout =
                com.albevo.factory.cobble.layout.CobbleLayout.of(level);
        // Sizes are the layout span plus one on each axis, like the farm.
        int sx = layout.maxX() - layout.minX() + 1;
        int sy = layout.maxY() - layout.minY() + 1;
        int sz = layout.maxZ() - layout.minZ() + 1;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);

        // Air everywhere from layout y = 0 up, plus the enclosure around the drills down to y = -2.
        int n = layout.drills();
        // With n = 3 drills, cells below layout y 0 get air only where y is -2 or -1, x is -1 to 3
        // and z is -1 to 4; every other cell below 0 stays unpainted.
        for (int y = 0; y < sy; y++) {
            int ly = y + layout.minY();
            for (int z = 0; z < sz; z++) {
                int lz = z + layout.minZ();
                for (int x = 0; x < sx; x++) {
                    int lx = x + layout.minX();
                    // engine tests layout coordinates, recovered by adding each minimum back to
                    // the local index.
                    boolean engine = ly < 0 && ly >= -2 && lx >= -1 && lx <= n && lz >= -1 && lz <= 4;
                    if (ly < 0 && !engine) continue;
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Cells are painted after the air, each shifted by the layout minimum.
        for (com.albevo.factory.cobble.layout.CobbleCell cell : layout.cells()) {
            bp.addBlockState(new BlockPos(cell.x() - layout.minX(), cell.y() - layout.minY(), cell.z() - layout.minZ()),
                    com.albevo.factory.cobble.place.CobblePlacer.stateFor(cell));
        }

        // Power train origin at layout (-2, 4, 1).
        int ax = -2 - layout.minX();
        // ax, ay and az are the comment's train origin in blueprint-local terms, added to every
        // power cell and power decor offset.
        int ay = 4 - layout.minY();
        int az = 1 - layout.minZ();
        // Power cells, then power decor, then cobble decor are painted in that order, so a later
        // entry at the same cell replaces an earlier one.
        for (com.albevo.factory.power.PowerTrain.PowerCell c : layout.power().cells()) {
            bp.addBlockState(new BlockPos(ax + c.x(), ay + c.y(), az + c.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(c));
        }
        for (com.albevo.factory.power.PowerTrain.PowerDeco d : layout.power().deco()) {
            bp.addBlockState(new BlockPos(ax + d.x(), ay + d.y(), az + d.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(d, level));
        }
        for (com.albevo.factory.cobble.layout.CobbleLayout.CobbleDeco d : layout.deco()) {
            bp.addBlockState(new BlockPos(d.x() - layout.minX(), d.y() - layout.minY(), d.z() - layout.minZ()),
                    com.albevo.factory.cobble.place.CobblePlacer.stateFor(d, level));
        }

        // The first HUT cell becomes the anchor, shifted to blueprint-local like every other cell;
        // get(0) throws if there is none.
        com.albevo.factory.cobble.layout.CobbleCell hut =
                layout.cells(com.albevo.factory.cobble.layout.CobblePart.HUT).get(0);
        BlockPos anchor = new BlockPos(hut.x() - layout.minX(), hut.y() - layout.minY(), hut.z() - layout.minZ());
        String id = "cobblefactory";
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, cobblePath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single gravel-wash level's blueprint. */
    public static Blueprint buildWash(int level, HolderLookup.Provider registries) {
        com.albevo.factory.wash.layout.WashLayout layout =
                com.albevo.factory.wash.layout.WashLayout.of(level);
        // Sizes are the layout span plus one; air starts at layout y 1, so lower layers keep the
        // world's blocks.
        int sx = layout.maxX() - layout.minX() + 1;
        int sy = layout.maxY() - layout.minY() + 1;
        int sz = layout.maxZ() - layout.minZ() + 1;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);

        for (int y = 0; y < sy; y++) {
            if (y + layout.minY() < 1) continue; // air only from layout y >= 1
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Wash cells are painted after the air, each shifted by the layout minimum.
        for (com.albevo.factory.wash.layout.WashCell cell : layout.cells()) {
            bp.addBlockState(new BlockPos(cell.x() - layout.minX(), cell.y() - layout.minY(), cell.z() - layout.minZ()),
                    com.albevo.factory.wash.place.WashPlacer.stateFor(cell));
        }

        // Power train origin at layout (-3, 6, -2).
        int ax = -3 - layout.minX();
        // The wash train origin differs from the cobble one, (-3, 6, -2) against (-2, 4, 1), so
        // each builder keeps its own offsets.
        int ay = 6 - layout.minY();
        int az = -2 - layout.minZ();
        for (com.albevo.factory.power.PowerTrain.PowerCell c : layout.power().cells()) {
            bp.addBlockState(new BlockPos(ax + c.x(), ay + c.y(), az + c.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(c));
        }
        for (com.albevo.factory.power.PowerTrain.PowerDeco d : layout.power().deco()) {
            bp.addBlockState(new BlockPos(ax + d.x(), ay + d.y(), az + d.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(d, level));
        }
        // Wash decor is painted after the power train and uses layout coordinates, not
        // train-relative ones.
        for (com.albevo.factory.wash.layout.WashLayout.WashDeco d : layout.deco()) {
            bp.addBlockState(new BlockPos(d.x() - layout.minX(), d.y() - layout.minY(), d.z() - layout.minZ()),
                    com.albevo.factory.wash.place.WashPlacer.stateFor(d, level));
        }

        com.albevo.factory.wash.layout.WashCell hut =
                layout.cells(com.albevo.factory.wash.layout.WashPart.HUT).get(0);
        // The first HUT cell, shifted to blueprint-local, becomes the anchor, the tag cell and the
        // primary offset.
        BlockPos anchor = new BlockPos(hut.x() - layout.minX(), hut.y() - layout.minY(), hut.z() - layout.minZ());
        String id = "gravelwash";
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, washPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single andesite-factory level's blueprint. */
    public static Blueprint buildAndesite(int level, HolderLookup.Provider registries) {
        com.albevo.factory.andesite.layout.AndesiteLayout layout =
                com.albevo.factory.andesite.layout.AndesiteLayout.of(level);
        // The andesite factory has no power-train or decor pass: only its cells are painted over
        // the air.
        int sx = layout.maxX() - layout.minX() + 1;
        int sy = layout.maxY() - layout.minY() + 1;
        int sz = layout.maxZ() - layout.minZ() + 1;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);

        for (int y = 0; y < sy; y++) {
            if (y + layout.minY() < 1) continue; // air only from layout y >= 1
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Each cell is shifted by the layout minimum and given AndesitePlacer's state.
        for (com.albevo.factory.andesite.layout.AndesiteCell cell : layout.cells()) {
            bp.addBlockState(new BlockPos(cell.x() - layout.minX(), cell.y() - layout.minY(), cell.z() - layout.minZ()),
                    com.albevo.factory.andesite.place.AndesitePlacer.stateFor(cell));
        }

        com.albevo.factory.andesite.layout.AndesiteCell hut =
                layout.cells(com.albevo.factory.andesite.layout.AndesitePart.HUT).get(0);
        // The anchor comes from the first HUT cell; get(0) throws if the layout has none.
        BlockPos anchor = new BlockPos(hut.x() - layout.minX(), hut.y() - layout.minY(), hut.z() - layout.minZ());
        String id = "andesitefactory";
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, andesitePath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /**
     * Same folder-plus-levelled-stem pattern as the other factories.
     */
    public static String andesitePath(int level) {
        return FarmPaths.grouped("andesitefactory/andesitefactory" + level + ".blueprint");
    }

    public static String washPath(int level) {
        return FarmPaths.grouped("gravelwash/gravelwash" + level + ".blueprint");
    }

    /**
     * The cobble factory path follows the same pattern; level 1 passes
     * cobblefactory/cobblefactory1.blueprint.
     */
    public static String cobblePath(int level) {
        return FarmPaths.grouped("cobblefactory/cobblefactory" + level + ".blueprint");
    }

    /** Assemble a single alloy-factory level's blueprint. */
    public static Blueprint buildAlloy(int level, HolderLookup.Provider registries) {
        com.albevo.factory.alloy.layout.AlloyLayout layout =
                com.albevo.factory.alloy.layout.AlloyLayout.of(level);
        // Sizes are the layout span plus one on each axis.
        int sx = layout.maxX() - layout.minX() + 1;
        int sy = layout.maxY() - layout.minY() + 1;
        int sz = layout.maxZ() - layout.minZ() + 1;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);

        for (int y = 0; y < sy; y++) {
            if (y + layout.minY() < 1) continue; // air only from layout y >= 1
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        for (com.albevo.factory.alloy.layout.AlloyCell cell : layout.cells()) {
            bp.addBlockState(new BlockPos(cell.x() - layout.minX(), cell.y() - layout.minY(), cell.z() - layout.minZ()),
                    com.albevo.factory.alloy.place.AlloyPlacer.stateFor(cell));
        }

        // Power train origin at layout (1, 6, 0).
        int ax = 1 - layout.minX();
        int ay = 6 - layout.minY();
        // With minZ = -4 this gives az = 4, so train z 0 maps to local z 4.
        int az = 0 - layout.minZ();
        for (com.albevo.factory.power.PowerTrain.PowerCell c : layout.power().cells()) {
            bp.addBlockState(new BlockPos(ax + c.x(), ay + c.y(), az + c.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(c));
        }
        for (com.albevo.factory.power.PowerTrain.PowerDeco d : layout.power().deco()) {
            bp.addBlockState(new BlockPos(ax + d.x(), ay + d.y(), az + d.z()),
                    com.albevo.factory.power.PowerPlacer.stateFor(d, level));
        }
        // Alloy decor is added last, in layout coordinates shifted by the minimum, with
        // level-dependent states.
        for (com.albevo.factory.alloy.layout.AlloyLayout.AlloyDeco d : layout.deco()) {
            bp.addBlockState(new BlockPos(d.x() - layout.minX(), d.y() - layout.minY(), d.z() - layout.minZ()),
                    com.albevo.factory.alloy.place.AlloyPlacer.stateFor(d, level));
        }

        com.albevo.factory.alloy.layout.AlloyCell hut =
                layout.cells(com.albevo.factory.alloy.layout.AlloyPart.HUT).get(0);
        // The first HUT cell becomes the anchor, tag cell and primary offset.
        BlockPos anchor = new BlockPos(hut.x() - layout.minX(), hut.y() - layout.minY(), hut.z() - layout.minZ());
        String id = "alloyfactory";
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, alloyPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "createdeco", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single watermill level's blueprint. */
    public static Blueprint buildWatermill(int level, HolderLookup.Provider registries) {
        com.albevo.factory.watermill.layout.WatermillLayout layout =
                com.albevo.factory.watermill.layout.WatermillLayout.of(level);
        int sx = layout.maxX() - layout.minX() + 1;
        int sy = layout.maxY() - layout.minY() + 1;
        int sz = layout.maxZ() - layout.minZ() + 1;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);

        // With minY = -4, local y 0 to 2 (layout -4 to -2) are skipped and air starts at local 3,
        // which is layout -1.
        for (int y = 0; y < sy; y++) {
            if (y + layout.minY() <= -2) continue; // air only above layout y = -2
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Parts left as they are in the world get the substitution marker.
        var keepSubst = ((BlockSubstitution) ModBlocks.blockSubstitution.get()).defaultBlockState();
        // Each cell is decided by its part alone: leftAsIs parts get keepSubst, and every other
        // part gets its WatermillPlacer state.
        for (com.albevo.factory.watermill.layout.WatermillCell cell : layout.cells()) {
            var state = com.albevo.factory.watermill.place.WatermillPlacer.leftAsIs(cell.part())
                    ? keepSubst
                    : com.albevo.factory.watermill.place.WatermillPlacer.stateFor(cell);
            bp.addBlockState(new BlockPos(cell.x() - layout.minX(), cell.y() - layout.minY(), cell.z() - layout.minZ()),
                    state);
        }

        com.albevo.factory.watermill.layout.WatermillCell hut =
                layout.cells(com.albevo.factory.watermill.layout.WatermillPart.HUT).get(0);
        // The anchor is the first HUT cell, shifted by the layout minimum.
        BlockPos anchor = new BlockPos(hut.x() - layout.minX(), hut.y() - layout.minY(), hut.z() - layout.minZ());
        String id = "watermill";
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, watermillPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /** Assemble a single windmill level's blueprint. */
    public static Blueprint buildWindmill(int level, HolderLookup.Provider registries) {
        com.albevo.factory.windmill.layout.WindmillLayout layout =
                com.albevo.factory.windmill.layout.WindmillLayout.of(level);
        int sx = layout.maxX() - layout.minX() + 1;
        int sy = layout.maxY() - layout.minY() + 1;
        int sz = layout.maxZ() - layout.minZ() + 1;
        Blueprint bp = new Blueprint((short) sx, (short) sy, (short) sz, registries);

        for (int y = 0; y < sy; y++) {
            // Air starts at layout y 0 here, one layer higher than the watermill and one lower
            // than the wash.
            if (y + layout.minY() <= -1) continue; // air only from layout y = 0 up
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    bp.addBlockState(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        // style comes from the layout's spec and is passed to the placer for every cell, so a
        // level uses one style throughout.
        int style = layout.spec().style();
        for (com.albevo.factory.windmill.layout.WindmillCell cell : layout.cells()) {
            bp.addBlockState(new BlockPos(cell.x() - layout.minX(), cell.y() - layout.minY(), cell.z() - layout.minZ()),
                    com.albevo.factory.windmill.place.WindmillPlacer.stateFor(cell, style));
        }

        com.albevo.factory.windmill.layout.WindmillCell hut =
                layout.cells(com.albevo.factory.windmill.layout.WindmillPart.HUT).get(0);
        // The first HUT cell, shifted to blueprint-local, is the anchor; get(0) throws if none
        // exists.
        BlockPos anchor = new BlockPos(hut.x() - layout.minX(), hut.y() - layout.minY(), hut.z() - layout.minZ());
        String id = "windmill";
        bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()] =
                hutTag(id, id + level, windmillPath(level), anchor, sx, sy, sz);
        bp.setCachePrimaryOffset(anchor);
        bp.setName(id + level + ".blueprint");
        List<String> mods = bp.getRequiredMods();
        for (String mod : new String[] {"minecolonies", "create", "albevo"}) {
            if (!mods.contains(mod)) {
                mods.add(mod);
            }
        }
        return bp;
    }

    /**
     * Shared id for folder and stem; level 2 gives windmill/windmill2.blueprint before grouping.
     */
    public static String windmillPath(int level) {
        String id = "windmill";
        return FarmPaths.grouped(id + "/" + id + level + ".blueprint");
    }

    public static String watermillPath(int level) {
        String id = "watermill";
        return FarmPaths.grouped(id + "/" + id + level + ".blueprint");
    }

    /**
     * Same pattern for the alloy factory.
     */
    public static String alloyPath(int level) {
        return FarmPaths.grouped("alloyfactory/alloyfactory" + level + ".blueprint");
    }

    /** Build and write every blueprint under {@code packRoot}. */
    public static void writeAll(java.nio.file.Path packRoot, HolderLookup.Provider registries)
            throws java.io.IOException {
        // Each writeLevels call builds, pads and writes one building in turn; an IOException stops
        // the run, and files already written stay on disk.
        writeLevels(packRoot, 3, BlueprintGenerator::alloyPath, level -> buildAlloy(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::andesitePath, level -> buildAndesite(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::washPath, level -> buildWash(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::cobblePath, level -> buildCobble(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::courierOfficePath,
                level -> buildCourierOffice(level, registries), registries);
        // The industrial complex gets five levels; every other levelled building here gets three.
        writeLevels(packRoot, 5, BlueprintGenerator::industryPath, level -> buildIndustry(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::brassPath, level -> buildBrass(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::steamPlantPath, level -> buildSteamPlant(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::spoutFactoryPath, level -> buildSpoutFactory(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::precisionFactoryPath, level -> buildPrecisionFactory(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::beeFarmPath, level -> buildBeeFarm(level, registries), registries);
        // Dock and horse station are single blueprints written directly, so they are not padded to
        // a shared box.
        var dockPath = packRoot.resolve(dockPath());
        java.nio.file.Files.createDirectories(dockPath.getParent());
        try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(dockPath)) {
            BlueprintUtil.writeToStream(out, buildDock(registries));
        }
        var station = packRoot.resolve(horseStationPath());
        java.nio.file.Files.createDirectories(station.getParent());
        try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(station)) {
            BlueprintUtil.writeToStream(out, buildHorseStation(registries));
        }
        writeLevels(packRoot, 3, BlueprintGenerator::fluidHubPath, level -> buildFluidHub(level, registries), registries);
        // Each lift entry pairs a path with a tag for the switch; any tag other than up or down,
        // here base, builds the base elevator.
        for (String[] lift : new String[][]{
                {elevatorPath(), "base"}, {elevatorUpPath(), "up"}, {elevatorDownPath(), "down"}}) {
            var liftPath = packRoot.resolve(lift[0]);
            java.nio.file.Files.createDirectories(liftPath.getParent());
            try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(liftPath)) {
                BlueprintUtil.writeToStream(out, switch (lift[1]) {
                    case "up" -> buildElevatorUp(registries);
                    case "down" -> buildElevatorDown(registries);
                    default -> buildElevator(registries);
                });
            }
        }
        // Tree farms, windmills and watermills go through the same three-level padding.
        writeLevels(packRoot, 3, BlueprintGenerator::treePath, level -> buildTrees(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::windmillPath, level -> buildWindmill(level, registries), registries);
        writeLevels(packRoot, 3, BlueprintGenerator::watermillPath, level -> buildWatermill(level, registries), registries);
        // Every CropType gets three decorated levels; buildDecorated may throw IOException while
        // loading the overlay, which LevelBlueprint allows.
        for (CropType crop : CropType.values()) {
            writeLevels(packRoot, 3, level -> path(level, crop),
                    level -> buildDecorated(level, crop, registries), registries);
        }
    }

    /** Builds the blueprint of one level. */
    @FunctionalInterface
    private interface LevelBlueprint {
        /**
         * Declaring IOException lets a builder that reads files, such as buildDecorated, be passed
         * as a lambda.
         */
        Blueprint of(int level) throws java.io.IOException;
    }

    /** Writes levels 1..maxLevel of one building, all padded to one shared box ({@link BlueprintPad#sameBox}). */
    private static void writeLevels(java.nio.file.Path packRoot, int maxLevel,
            java.util.function.IntFunction<String> pathOf, LevelBlueprint builder,
            HolderLookup.Provider registries) throws java.io.IOException {
        // Every level is built before any is written, because the padding needs the whole set.
        java.util.List<Blueprint> levels = new java.util.ArrayList<>();
        for (int level = 1; level <= maxLevel; level++) {
            levels.add(builder.of(level));
        }
        // The padded list is read back by level - 1 below, so the result is taken in level order,
        // with level 1 at index 0.
        levels = BlueprintPad.sameBox(levels, registries);
        for (int level = 1; level <= maxLevel; level++) {
            // pathOf gives the same relative path the hut tag stores, resolved against packRoot;
            // parent folders are created for each file, and createDirectories does nothing for
            // folders that already exist.
            var outPath = packRoot.resolve(pathOf.apply(level));
            java.nio.file.Files.createDirectories(outPath.getParent());
            // try-with-resources closes each stream even when writing fails.
            try (var out = java.nio.file.Files.newOutputStream(outPath)) {
                BlueprintUtil.writeToStream(out, levels.get(level - 1));
            }
        }
    }

    private static BlockPos local(FarmLayout layout, Cell cell) {
        // Subtracts the layout minimum on each axis; with min (-5, -3, -2), a cell at (0, 0, 0)
        // lands at (5, 3, 2).
        return new BlockPos(cell.x() - layout.minX(), cell.y() - layout.minY(), cell.z() - layout.minZ());
    }

    /** The colony-building tile entity tag of the hut, pointing at the given blueprint path. */
    private static CompoundTag hutTag(String id, String schematicName, String path, BlockPos anchor, int sx, int sy, int sz) {
        // provider holds the blueprint data: the level's name, its path, an empty pack string and
        // two corners measured from the anchor.
        CompoundTag provider = new CompoundTag();
        provider.putString("schematicName", schematicName);
        provider.putString("path", path);
        provider.putString("pack", "");
        // corner1 is the box's low corner and corner2 its high corner, both relative to the
        // anchor; anchor (4, 1, 2) in an 11×6×6 box gives (-4, -1, -2) and (6, 4, 3).
        provider.put("corner1", xyz(-anchor.getX(), -anchor.getY(), -anchor.getZ()));
        provider.put("corner2", xyz(sx - 1 - anchor.getX(), sy - 1 - anchor.getY(), sz - 1 - anchor.getZ()));
        provider.put("posTagMap", new ListTag());

        CompoundTag building = new CompoundTag();
        // The type is albevo plus the building id, so all levels of one building share a
        // type, while schematicName carries the level.
        building.putString("id", "minecolonies:colonybuilding");
        building.putString("type", "albevo:" + id);
        // x, y and z hold the blueprint-local anchor, not a world position.
        building.putInt("x", anchor.getX());
        building.putInt("y", anchor.getY());
        building.putInt("z", anchor.getZ());
        // version 0 and mirror false are the same for every generated hut.
        building.putInt("version", 0);
        building.putBoolean("mirror", false);
        building.put("blueprintDataProvider", provider);
        return building;
    }

    /**
     * Package-private helper that packs three ints as x, y and z entries; hutTag uses it for both
     * corners.
     */
    static CompoundTag xyz(int x, int y, int z) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", x);
        tag.putInt("y", y);
        tag.putInt("z", z);
        return tag;
    }
}
