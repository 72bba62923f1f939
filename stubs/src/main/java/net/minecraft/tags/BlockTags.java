/*
 * Holds five tags; Minecraft's BlockTags defines many more.
 */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod names (members: see TagKey).
public final class BlockTags {
    public static final TagKey<Block> LEAVES = vanilla("leaves");
    public static final TagKey<Block> LOGS = vanilla("logs");
    public static final TagKey<Block> DIRT = vanilla("dirt");
    public static final TagKey<Block> SAND = vanilla("sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = vanilla("base_stone_overworld");

    private BlockTags() {
    }

    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.create(Registries.BLOCK, id);
    }

    private static TagKey<Block> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
