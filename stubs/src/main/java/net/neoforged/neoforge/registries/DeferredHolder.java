package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Stand-in for NeoForge's DeferredHolder: names a registry entry before it exists; answers once the entry
// was created by its DeferredRegister (or, for holders made with create, once the registry holds the id).
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    /**
     * Unlike NeoForge's DeferredHolder, which implements Holder and stores one ResourceKey, this
     * stub is only a Supplier that keeps the registry key and id apart.
     */
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
                                                              ResourceLocation id) {
        return new DeferredHolder<>(registryKey, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<R> registry = BuiltInRegistries.byKey(registryKey);
            if (registry != null && registry.containsKey(id)) {
                value = (T) registry.get(id);
            }
        }
        return Objects.requireNonNull(value, () -> "Trying to access unbound value: " + id);
    }

    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return id;
    }

    public ResourceKey<? extends Registry<R>> getRegistryKey() {
        return registryKey;
    }

    /** Host-side: called by DeferredRegister when the entry is created. */
    void bind(T value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> other
                && other.registryKey.location().equals(registryKey.location()) && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registryKey.location(), id);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + registryKey.location() + " / " + id + "}";
    }
}
