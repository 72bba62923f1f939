/*
 * The crops a Create farm can grow. Each has an id, which names its folder in the grouped
 * blueprint path (createfarm/<id>/createfarm<level>.blueprint), and a crop block, seed and soil.
 * fromPath reads the crop back from a hut's blueprint path. Crops that grow on farmland from seed
 * are planted by the hut (FieldPlanting); inBlueprint crops are placed by the builder with the
 * rest of the blueprint.
 */
package com.albevo.farm.layout;

import com.albevo.pack.FarmPaths;

import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/** A crop of the Create farm; blocks and items are resolved on use, never at class load. */
public enum CropType {
    WHEAT, CARROT, POTATO, BEETROOT, SWEET_BERRIES;

    /** Lower-case name, e.g. {@code sweet_berries}; also the blueprint folder. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The crop named by a blueprint path's folder after {@code createfarm}; WHEAT when none is. */
    public static CropType fromPath(@Nullable String path) {
        if (path == null) return WHEAT;
        // For example, createfactories/farms/createfarm/carrot/createfarm2.blueprint gives CARROT.
        String[] parts = FarmPaths.normalize(path).split("/");
        for (int i = 0; i + 1 < parts.length; i++) {
            if (!parts[i].equals(FarmPaths.PREFIX)) continue;
            for (CropType c : values()) {
                if (c.id().equals(parts[i + 1])) return c;
            }
        }
        return WHEAT;
    }

    /** Whether the blueprint places the crop itself, so the hut never plants it. */
    public boolean inBlueprint() {
        // Berry bushes stay in place: the harvester only picks the berries.
        return this == SWEET_BERRIES;
    }

    /** The crop block, at age 0 in its default state. */
    public Block block() {
        return switch (this) {
            case WHEAT -> Blocks.WHEAT;
            case CARROT -> Blocks.CARROTS;
            case POTATO -> Blocks.POTATOES;
            case BEETROOT -> Blocks.BEETROOTS;
            case SWEET_BERRIES -> Blocks.SWEET_BERRY_BUSH;
        };
    }

    /** The item that plants the crop. */
    public Item seed() {
        return switch (this) {
            case WHEAT -> Items.WHEAT_SEEDS;
            case CARROT -> Items.CARROT;
            case POTATO -> Items.POTATO;
            case BEETROOT -> Items.BEETROOT_SEEDS;
            case SWEET_BERRIES -> Items.SWEET_BERRIES;
        };
    }

    /** The block under each crop spot. */
    public Block soil() {
        return this == SWEET_BERRIES ? Blocks.GRASS_BLOCK : Blocks.FARMLAND;
    }
}
