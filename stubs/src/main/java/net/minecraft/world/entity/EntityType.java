package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's EntityType: a kind of entity (factory, category, size); vanilla ones are registered
// as "minecraft:<id>".
public class EntityType<T extends Entity> {
    /**
     * Only these eight types are registered here; they carry Minecraft's sizes but none of its
     * other builder settings, such as eye height or tracking range.
     */
    public static final EntityType<Boat> BOAT = register("boat",
            Builder.<Boat>of(Boat::new, MobCategory.MISC).sized(1.375F, 0.5625F));
    public static final EntityType<Horse> HORSE = register("horse",
            Builder.<Horse>of(Horse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<Donkey> DONKEY = register("donkey",
            Builder.<Donkey>of(Donkey::new, MobCategory.CREATURE).sized(1.3964844F, 1.5F));
    public static final EntityType<Mule> MULE = register("mule",
            Builder.<Mule>of(Mule::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<Bee> BEE = register("bee",
            Builder.<Bee>of(Bee::new, MobCategory.CREATURE).sized(0.7F, 0.6F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LeashFenceKnotEntity> LEASH_KNOT = register("leash_knot",
            Builder.<LeashFenceKnotEntity>of(LeashFenceKnotEntity::new, MobCategory.MISC).sized(0.375F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player",
            Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    /** A new entity of this type in the level (not added to it), or null when the type cannot be made. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        // An unregistered type gives entity.unregistered here, where Minecraft gives
        // entity.unregistered_sadface.
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "EntityType" : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /**
         * The id is ignored here; Minecraft's builder uses it to look up the entity's data-fixer
         * type.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, dimensions);
        }
    }
}
