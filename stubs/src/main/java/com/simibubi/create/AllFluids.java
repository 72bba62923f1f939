package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

// Stand-in for Create's AllFluids: its honey and chocolate fluids, registered as "create:<id>".
public final class AllFluids {
    public static final Fluid HONEY = register("honey");
    public static final Fluid CHOCOLATE = register("chocolate");

    private AllFluids() {
    }

    private static Fluid register(String id) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("create", id);
        return Registry.register(BuiltInRegistries.FLUID, key, new Fluid(key, true));
    }

    /** Host-side: forces registration. */
    public static void init() {
    }
}
