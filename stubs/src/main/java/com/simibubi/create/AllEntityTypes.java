package com.simibubi.create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

// Stand-in for Create's AllEntityTypes: the contraption and super glue entity types, as "create:<id>".
public final class AllEntityTypes {
    /**
     * Create's AbstractContraptionEntity is abstract and its contraption types build subclasses of
     * it; this stub instantiates the base class itself.
     */
    public static final EntityType<AbstractContraptionEntity> CONTRAPTION = register("contraption",
            EntityType.Builder.<AbstractContraptionEntity>of(AbstractContraptionEntity::new, MobCategory.MISC).sized(1, 1));
    public static final EntityType<SuperGlueEntity> SUPER_GLUE = register("super_glue",
            EntityType.Builder.<SuperGlueEntity>of(SuperGlueEntity::new, MobCategory.MISC).sized(1, 1));

    private AllEntityTypes() {
    }

    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> register(String id, EntityType.Builder<T> b) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("create", id);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, b.build(key.toString()));
    }
}
