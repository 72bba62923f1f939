package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

// Stand-in for Minecraft's BuiltInRegistries: the game's registries, empty until blocks, items... register themselves.
// Block and item registries default to "minecraft:air", fluids to "minecraft:empty", as in the game.
// Host-side: byKey finds a registry by its key, and REGISTRY lists them all (also registries made elsewhere,
// e.g. NeoForge's custom ones, when added with addRegistry).
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> BY_KEY = new ConcurrentHashMap<>();

    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<Block> BLOCK = addRegistry(new Registry<>(Registries.BLOCK,
            ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<Item> ITEM = addRegistry(new Registry<>(Registries.ITEM,
            ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<Fluid> FLUID = addRegistry(new Registry<>(Registries.FLUID,
            ResourceLocation.withDefaultNamespace("empty")));
    public static final Registry<EntityType<?>> ENTITY_TYPE = addRegistry(new Registry<>(Registries.ENTITY_TYPE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB =
            addRegistry(new Registry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            addRegistry(new Registry<>(Registries.DATA_COMPONENT_TYPE));

    private BuiltInRegistries() {
    }

    /** Host-side: makes a registry findable by byKey and listed in REGISTRY; returns it. */
    public static <T> Registry<T> addRegistry(Registry<T> registry) {
        ResourceLocation id = registry.key().location();
        if (BY_KEY.putIfAbsent(id, registry) == null) {
            Registry.register(REGISTRY, id, registry);
        }
        return registry;
    }

    /** Host-side: the registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.get(key.location());
    }
}
