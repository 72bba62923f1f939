package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Stand-in for Minecraft's Holder: a handle on a value, either registered (Reference, with its key) or direct.
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceLocation id) {
        return unwrapKey().map(k -> k.location().equals(id)).orElse(false);
    }

    /**
     * Here tag membership is asked of the tag key, whereas the game's Reference checks the tags
     * bound to it.
     */
    default boolean is(TagKey<T> tag) {
        return unwrapKey().map(k -> tag.containsId(k.location())).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        /** Host-side: Registry makes one per registered entry. */
        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
