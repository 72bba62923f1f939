package com.ldtteam.structurize.blueprints.v1;

// Stand-in for Structurize's BlueprintTagUtils: reads position tags from the anchor's blueprint data.
// posTagMap entries are {x, y, z (relative to the anchor), tags: [{v: tag}...]}.

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class BlueprintTagUtils {
    private static final String GROUND_LEVEL = "groundlevel";

    private BlueprintTagUtils() {
    }

    /** Levels from the bottom up to and including the one tagged "groundlevel", or the default. */
    public static int getNumberOfGroundLevels(final Blueprint bp, final int defaultGroundLevels) {
        final BlockPos anchor = bp.getPrimaryBlockOffset();
        final CompoundTag te = bp.getTileEntities()[anchor.getY()][anchor.getZ()][anchor.getX()];
        if (te == null || !te.contains("blueprintDataProvider")) {
            return defaultGroundLevels;
        }
        final ListTag map = te.getCompound("blueprintDataProvider").getList("posTagMap", Tag.TAG_COMPOUND);
        for (int i = 0; i < map.size(); i++) {
            final CompoundTag entry = map.getCompound(i);
            final ListTag tags = entry.getList("tags", Tag.TAG_COMPOUND);
            for (int t = 0; t < tags.size(); t++) {
                if (GROUND_LEVEL.equals(tags.getCompound(t).getString("v"))) {
                    return anchor.getY() + entry.getInt("y") + 1;
                }
            }
        }
        return defaultGroundLevels;
    }
}
