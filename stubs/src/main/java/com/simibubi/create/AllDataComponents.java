package com.simibubi.create;

import com.simibubi.create.content.processing.sequenced.SequencedAssembly;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Create's AllDataComponents: the item data components the mod reads.
public final class AllDataComponents {
    public static final DataComponentType<SequencedAssembly> SEQUENCED_ASSEMBLY = register("sequenced_assembly");

    private AllDataComponents() {
    }

    private static <T> DataComponentType<T> register(String id) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("create", id);
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, key, new DataComponentType<T>(key.toString()));
    }
}
