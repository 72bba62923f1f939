/*
 * Merges a hand-decorated scan of a level into that level's generated blueprint. load finds the
 * scan under the folder named by a system property and returns null when there is nothing to read.
 * apply checks that both blueprints share size and anchor, then copies each differing block and
 * its block entity from the scan into the generated blueprint, in place. It leaves machine
 * positions alone and keeps substitution blocks that the scan merely fills with ground, counting
 * every outcome in a Result. encasedFormOf, isSubstitution and isTerrain decide those exceptions.
 */
package com.albevo.dev;

import com.albevo.placement.EncasedKineticPlacementHandler;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.blueprints.v1.BlueprintUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Takes the decor out of a scanned level and lays it over the generated building.
 *
 * The folder holding the scans arrives as the {@link #DECOR_PROPERTY} system
 * property; without it nothing is loaded and the generated building stays as it is.
 */
public final class DecorOverlay
{
    public static final String DECOR_PROPERTY = "albevo.decorBlueprints";

    private DecorOverlay() {}

    /** Reads the decor scan for a pack path, or null when the property is unset or the file is missing. */
    @Nullable
    public static Blueprint load(final String packPath, final HolderLookup.Provider registries) throws IOException
    {
        // A missing or blank property means no decor is in use; null rather than an exception lets
        // the caller keep the generated building.
        final String root = System.getProperty(DECOR_PROPERTY);
        if (root == null || root.isBlank())
            return null;
        // packPath is resolved against the folder, so it is given relative to it.
        final Path file = Path.of(root).resolve(packPath);
        if (!Files.isRegularFile(file))
            return null;
        // Read without a size limit on the tag; unreadable files surface as IOException.
        final CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        return BlueprintUtil.readBlueprintFromNBT(tag, registries);
    }

    /**
     * How one level's blocks divided, named so it is not passed around as four
     * ints in an order nobody remembers.
     */
    public record Result(int decor, int machineKept, int terrainKept, int entitiesDropped)
    {
    }

    /**
     * Lays decor over the generated level, in place. Wherever they disagree, decor
     * wins, except on machine positions (unless the decor holds the encased form
     * of the same machine) and where the generator placed a substitution block
     * that the scan fills with terrain. The scan's entities are not carried over,
     * only counted.
     */
    public static Result apply(final Blueprint generated, final Blueprint decor, final Set<BlockPos> machine)
    {
        // Both blueprints are walked with the same coordinates, so sizes must match; anchors must
        // match so that one coordinate means the same spot relative to the hut in both.
        if (generated.getSizeX() != decor.getSizeX()
            || generated.getSizeY() != decor.getSizeY()
            || generated.getSizeZ() != decor.getSizeZ())
            throw new IllegalArgumentException("decor scan is " + decor.getSizeX() + "x" + decor.getSizeY() + "x" + decor.getSizeZ()
                + ", the building is " + generated.getSizeX() + "x" + generated.getSizeY() + "x" + generated.getSizeZ());
        if (!generated.getPrimaryBlockOffset().equals(decor.getPrimaryBlockOffset()))
            throw new IllegalArgumentException("decor scan anchor " + decor.getPrimaryBlockOffset().toShortString()
                + " is not the hut at " + generated.getPrimaryBlockOffset().toShortString()
                + " (shift-left-click the hut before saving)");
        int fromDecor = 0;
        int machineKept = 0;
        int terrainKept = 0;
        // Both arrays are indexed [y][z][x], the same order as the loops below.
        final CompoundTag[][][] genTe = generated.getTileEntities();
        final CompoundTag[][][] decorTe = decor.getTileEntities();
        for (int y = 0; y < generated.getSizeY(); y++)
            for (int z = 0; z < generated.getSizeZ(); z++)
                for (int x = 0; x < generated.getSizeX(); x++)
                {
                    final BlockPos p = new BlockPos(x, y, z);
                    final BlockState g = generated.getBlockState(p);
                    final BlockState d = decor.getBlockState(p);
                    // A cell with no decor state, or the same state as the generated one, is not
                    // counted; every other cell lands in exactly one of the three counters.
                    if (d == null || d.equals(g))
                        continue;
                    // machine blocks stay, unless the decor holds their encased form
                    if (machine.contains(p) && !encasedFormOf(d, g))
                    {
                        // A decor block on a machine position is counted here and the machine
                        // stays, unless it is the encased form of the same block on the same axis,
                        // which falls through to the checks below.
                        machineKept++;
                    }
                    // terrain in the scan does not replace the generator's substitutions
                    else if (isSubstitution(g) && isTerrain(d))
                    {
                        // A substitution block stays where the scan has ground such as dirt or
                        // air; a non-terrain block in the scan still replaces it.
                        terrainKept++;
                    }
                    else
                    {
                        generated.addBlockState(p, d);
                        // The block entity follows the block: the decor tag is copied so the two
                        // blueprints share no tag, and a decor cell without one clears the
                        // generated tag.
                        genTe[y][z][x] = decorTe[y][z][x] == null ? null : decorTe[y][z][x].copy();
                        fromDecor++;
                    }
                }
        // Entities are only counted, and none are added to the generated blueprint.
        final int dropped = decor.getEntities() == null ? 0 : decor.getEntities().length;
        return new Result(fromDecor, machineKept, terrainKept, dropped);
    }

    /**
     * Whether the decor state is the encased form of the generated kinetic block,
     * on the same axis.
     */
    public static boolean encasedFormOf(final BlockState decor, final BlockState generated)
    {
        // All five checks must hold; if either state lacks the AXIS property the answer is false.
        return EncasedKineticPlacementHandler.isEncasedKinetic(decor)
            && generated.is(EncasedKineticPlacementHandler.baseOf(decor))
            && decor.hasProperty(BlockStateProperties.AXIS)
            && generated.hasProperty(BlockStateProperties.AXIS)
            && decor.getValue(BlockStateProperties.AXIS) == generated.getValue(BlockStateProperties.AXIS);
    }

    /**
     * Whether the state is one of Structurize's substitution blocks.
     */
    public static boolean isSubstitution(final BlockState state)
    {
        if (state == null)
            return false;
        // Compares the full registry id, namespace included.
        final String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        return "structurize:blocksubstitution".equals(id) || "structurize:blocksolidsubstitution".equals(id);
    }

    /**
     * Natural ground: air, earth, sand, stone, water and replaceable plants.
     */
    public static boolean isTerrain(final BlockState state)
    {
        // Unlike isSubstitution, this does not accept null; apply only calls it with a non-null
        // decor state. Water is listed by name because the final clause excludes any state holding
        // a fluid.
        return state.isAir()
            || state.is(BlockTags.DIRT)
            || state.is(BlockTags.SAND)
            || state.is(BlockTags.BASE_STONE_OVERWORLD)
            || state.is(Blocks.GRAVEL)
            || state.is(Blocks.DIRT_PATH)
            || state.is(Blocks.FARMLAND)
            || state.is(Blocks.WATER)
            // replaceable dry blocks such as grass and flowers
            || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }
}
