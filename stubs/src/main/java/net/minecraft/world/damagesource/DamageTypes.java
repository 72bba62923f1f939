/*
 * Minecraft uses Registries.DAMAGE_TYPE; this stub builds its own registry key.
 */
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the mod names.
public class DamageTypes {
    public static final ResourceKey<Registry<DamageType>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> CRAMMING = key("cramming");
    public static final ResourceKey<DamageType> GENERIC = key("generic");

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(id));
    }
}
