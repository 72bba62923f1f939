package com.minecolonies.api.items;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

// Stand-in for MineColonies's ModTags: MineColonies' block tags.
public final class ModTags {
    /**
     * Only this tag is defined here, while MineColonies' ModTags has many.
     */
    public static final TagKey<Block> decorationItems = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecolonies", "decoblocks"));

    private ModTags() {
    }
}
