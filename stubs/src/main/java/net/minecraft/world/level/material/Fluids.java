/*
 * Registers five fluid kinds, pairs each source with its flowing form and hard-codes their tags.
 */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

// Stand-in for Minecraft's Fluids: the vanilla fluid kinds, registered as "minecraft:<id>".
public class Fluids {
    public static final Fluid EMPTY = register("empty", false);
    public static final Fluid FLOWING_WATER = register("flowing_water", false);
    public static final Fluid WATER = register("water", true);
    public static final Fluid FLOWING_LAVA = register("flowing_lava", false);
    public static final Fluid LAVA = register("lava", true);

    static {
        WATER.link(WATER, FLOWING_WATER);
        FLOWING_WATER.link(WATER, FLOWING_WATER);
        LAVA.link(LAVA, FLOWING_LAVA);
        FLOWING_LAVA.link(LAVA, FLOWING_LAVA);
        FluidTags.WATER.addId(WATER.id(), FLOWING_WATER.id());
        FluidTags.LAVA.addId(LAVA.id(), FLOWING_LAVA.id());
    }

    private static Fluid register(String id, boolean source) {
        ResourceLocation rl = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.FLUID, rl, new Fluid(rl, source));
    }
}
