/*
 * Aligns Structurize blueprints on their anchor block, the primary offset. sameBox looks over
 * every level of a pack for the largest extent before and after the anchor on each axis and pads
 * each level to that shared box. Blocks and block-entity tags are shifted so the anchor lands at
 * the same position in every level, and the anchor's stored corners are rewritten for the new
 * frame. crop works the other way, cutting a larger scan down to a design's size with the two
 * anchors lined up.
 */
package com.albevo.dev;

import com.ldtteam.structurize.blueprints.v1.Blueprint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pads a pack so every level shares the same footprint, keeping the anchor
 * block at the same spot in every level.
 */
public final class BlueprintPad
{
    private BlueprintPad() {}

    /**
     * The union footprint of a pack: room for the largest extent before and
     * after the anchor on each axis, over all levels.
     */
    public static List<Blueprint> sameBox(final List<Blueprint> levels, final HolderLookup.Provider registries)
    {
        // before[i] is the largest anchor coordinate on axis i, and after[i] the largest span from
        // the anchor, inclusive, to the far edge; both start at 0.
        int[] before = new int[3];
        int[] after = new int[3];
        for (final Blueprint bp : levels)
        {
            final int[] a = xyz(bp.getPrimaryBlockOffset());
            final int[] size = {bp.getSizeX(), bp.getSizeY(), bp.getSizeZ()};
            for (int i = 0; i < 3; i++)
            {
                before[i] = Math.max(before[i], a[i]);
                // Example on x: one level 7 wide with its anchor at 2 and another 9 wide with its
                // anchor at 5 give before 5 and after max(5, 4) = 5, so the box is 10 wide.
                after[i] = Math.max(after[i], size[i] - a[i]);
            }
        }
        final List<Blueprint> out = new ArrayList<>();
        for (final Blueprint bp : levels)
            out.add(pad(bp, before, after, registries));
        return out;
    }

    private static Blueprint pad(final Blueprint bp, final int[] before, final int[] after,
        final HolderLookup.Provider registries)
    {
        // The anchor's place in the padded box; shift moves every old position so that the old
        // anchor lands on it, e.g. 5 - 2 = 3 for the 7-wide level above.
        final BlockPos anchor = new BlockPos(before[0], before[1], before[2]);
        final BlockPos shift = anchor.subtract(bp.getPrimaryBlockOffset());
        final int sx = before[0] + after[0];
        final int sy = before[1] + after[1];
        final int sz = before[2] + after[2];
        // Equal sizes can only mean that before and after match this level's own extents, so the
        // shift is zero and the level itself is returned uncopied.
        if (sx == bp.getSizeX() && sy == bp.getSizeY() && sz == bp.getSizeZ())
            return bp;
        // The copy below moves only blocks and block entities, so a level that needs padding and
        // holds entities is rejected.
        if (bp.getEntities() != null && bp.getEntities().length > 0)
            throw new IllegalArgumentException(bp.getName() + " has entities: they would have to be moved too");

        final Blueprint big = new Blueprint((short) sx, (short) sy, (short) sz, registries);
        final CompoundTag[][][] from = bp.getTileEntities();
        final CompoundTag[][][] to = big.getTileEntities();
        // The tile-entity arrays are indexed [y][z][x]; each tag is copied before its x, y and z
        // are rewritten to the shifted spot, so the input level's tags stay unchanged.
        for (int y = 0; y < bp.getSizeY(); y++)
            for (int z = 0; z < bp.getSizeZ(); z++)
                for (int x = 0; x < bp.getSizeX(); x++)
                {
                    final BlockPos p = new BlockPos(x, y, z).offset(shift);
                    final BlockState s = bp.getBlockState(new BlockPos(x, y, z));
                    big.addBlockState(p, s);
                    if (from[y][z][x] != null)
                    {
                        final CompoundTag tag = from[y][z][x].copy();
                        tag.putInt("x", p.getX());
                        tag.putInt("y", p.getY());
                        tag.putInt("z", p.getZ());
                        to[p.getY()][p.getZ()][p.getX()] = tag;
                    }
                }
        // The anchor's blueprint data holds the corners relative to the anchor:
        // move them to the padded frame.
        final CompoundTag hut = to[anchor.getY()][anchor.getZ()][anchor.getX()];
        // Example: with before 5 and after 5 on every axis, corner1 becomes -5,-5,-5 and corner2
        // becomes 4,4,4, which covers the ten-block box relative to the anchor. The nested tag is
        // edited in place inside the copied anchor tag.
        if (hut != null && hut.contains("blueprintDataProvider"))
        {
            final CompoundTag provider = hut.getCompound("blueprintDataProvider");
            provider.put("corner1", BlueprintGenerator.xyz(-before[0], -before[1], -before[2]));
            provider.put("corner2", BlueprintGenerator.xyz(after[0] - 1, after[1] - 1, after[2] - 1));
        }
        // Anchor and metadata are set after the copy; required mods are merged in without
        // duplicates.
        big.setCachePrimaryOffset(anchor);
        big.setName(bp.getName());
        if (bp.getArchitects() != null)
            big.setArchitects(bp.getArchitects());
        for (final String mod : bp.getRequiredMods())
            if (!big.getRequiredMods().contains(mod))
                big.getRequiredMods().add(mod);
        return big;
    }

    /**
     * Cuts a scan down to a design's box, lined up on the anchors. The scan is
     * returned unchanged when it already has the design's size or the box does
     * not fit inside it.
     */
    public static Blueprint crop(final Blueprint scan, final Blueprint like,
        final HolderLookup.Provider registries)
    {
        // shift is where the design's origin sits inside the scan; unless every cell of the design
        // falls inside the scan, the scan is returned as is.
        final BlockPos shift = scan.getPrimaryBlockOffset().subtract(like.getPrimaryBlockOffset());
        final boolean same = scan.getSizeX() == like.getSizeX()
            && scan.getSizeY() == like.getSizeY() && scan.getSizeZ() == like.getSizeZ();
        if (same || shift.getX() < 0 || shift.getY() < 0 || shift.getZ() < 0
            || shift.getX() + like.getSizeX() > scan.getSizeX()
            || shift.getY() + like.getSizeY() > scan.getSizeY()
            || shift.getZ() + like.getSizeZ() > scan.getSizeZ())
            return scan;
        // Example on x: a scan 12 wide with its anchor at 6 and a design 8 wide with its anchor at
        // 3 give shift 3, reading scan columns 3 to 10, which fit inside 12.
        final Blueprint out = new Blueprint(like.getSizeX(), like.getSizeY(),
            like.getSizeZ(), registries);
        for (int y = 0; y < like.getSizeY(); y++)
            for (int z = 0; z < like.getSizeZ(); z++)
                for (int x = 0; x < like.getSizeX(); x++)
                {
                    final BlockPos from = new BlockPos(x, y, z).offset(shift);
                    out.addBlockState(new BlockPos(x, y, z), scan.getBlockState(from));
                    CompoundTag tag = scan.getTileEntities()[from.getY()][from.getZ()][from.getX()];
                    if (tag != null)
                    {
                        tag = tag.copy();
                        tag.putInt("x", x);
                        tag.putInt("y", y);
                        tag.putInt("z", z);
                        out.getTileEntities()[y][z][x] = tag;
                    }
                }
        out.setEntities(scan.getEntities());
        // The design's anchor is the scan's anchor minus the shift, so the anchor block stays the
        // same block after cropping.
        out.setCachePrimaryOffset(like.getPrimaryBlockOffset());
        return out;
    }

    private static int[] xyz(final BlockPos p)
    {
        return new int[] {p.getX(), p.getY(), p.getZ()};
    }
}
