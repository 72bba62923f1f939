package com.ldtteam.structurize.blocks;

// Stand-in for Structurize's ModBlocks: the blueprint marker blocks, registered as "structurize:<id>"
// when this class is first used.

import com.ldtteam.structurize.blocks.schematic.BlockSolidSubstitution;
import com.ldtteam.structurize.blocks.schematic.BlockSubstitution;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ModBlocks {
    public static final Supplier<Block> blockSubstitution = register("blocksubstitution", new BlockSubstitution());
    public static final Supplier<Block> blockSolidSubstitution = register("blocksolidsubstitution", new BlockSolidSubstitution());
    public static final Supplier<Block> blockFluidSubstitution =
        register("blockfluidsubstitution", new Block(BlockBehaviour.Properties.of()));

    private ModBlocks() {
    }

    /**
     * Registers straight into the vanilla block registry when this class loads, whereas
     * Structurize registers its blocks through a NeoForge deferred register.
     */
    private static Supplier<Block> register(final String id, final Block block) {
        final Block registered = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("structurize", id), block);
        return () -> registered;
    }
}
