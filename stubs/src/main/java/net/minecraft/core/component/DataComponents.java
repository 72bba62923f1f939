package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's DataComponents: the vanilla component types the mod names.
public final class DataComponents {
    /** Food values of an edible item; the value type (the game's FoodProperties) is not modelled, so Object. */
    public static final DataComponentType<Object> FOOD = register("food");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                new DataComponentType<>("minecraft:" + name));
    }
}
