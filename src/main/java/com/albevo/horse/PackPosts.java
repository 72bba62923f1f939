/*
 * Decides which block states work as hitching posts: a block tagged albevo:pack_posts that
 * is either axis-free or stands on the Y axis. Fences are added when only lead-holding is asked.
 * oak builds a Quark oak post state oriented along a given axis.
 */
package com.albevo.horse;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Blocks a pack animal can be tied to.
 */
public final class PackPosts {

    public static final TagKey<net.minecraft.world.level.block.Block> TAG =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("albevo", "pack_posts"));

    private PackPosts() {
    }

    /**
     * Quark's oak post, turned to the given axis when the block has one.
     */
    public static net.minecraft.world.level.block.state.BlockState oak(net.minecraft.core.Direction.Axis axis) {
        // The block is found by its registry name, so it depends on that block being registered.
        net.minecraft.world.level.block.state.BlockState s = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .get(ResourceLocation.fromNamespaceAndPath("quark", "oak_post")).defaultBlockState();
        // The axis is set only when the state has an AXIS property. Otherwise the default state is
        // returned as is.
        return s.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS)
                ? s.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS, axis) : s;
    }

    /** A tagged block, standing upright if it has an axis. */
    public static boolean isPost(net.minecraft.world.level.block.state.BlockState state) {
        // A tagged block with no axis property always counts. One with an axis counts only when
        // upright, so a post lying along X or Z is rejected.
        return state.is(TAG) && (!state.hasProperty(
                net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS)
                || state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS)
                == net.minecraft.core.Direction.Axis.Y);
    }

    /**
     * Everything a lead can be tied to: posts and fences.
     */
    public static boolean holdsLead(net.minecraft.world.level.block.state.BlockState state) {
        // Fences hold a lead but are not posts, so the post searches never choose them.
        return isPost(state) || state.getBlock() instanceof net.minecraft.world.level.block.FenceBlock;
    }
}
