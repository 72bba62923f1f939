package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's Registry: entries keyed by ResourceLocation in registration order, each with an int id
// and a Holder.Reference. A registry made with a default key answers the default entry for unknown ids
// (as the game's block and item registries answer air).
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    /** Host-side: an empty registry named key; defaultKey may be null. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** Host-side: adds value under id (ids already taken are refused) and returns it. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> id, T value) {
        return register(registry, id.location(), value);
    }

    private synchronized void add(ResourceLocation id, T value) {
        if (byLocation.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        byLocation.put(id, value);
        byValue.put(value, id);
        byId.add(value);
        holders.put(value, new Holder.Reference<>(ResourceKey.create(key, id), value));
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** The id of value; for a defaulted registry the default id when value is not registered, else null. */
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    /** The entry under id; for a defaulted registry the default entry when id is unknown, else null. */
    public T get(ResourceLocation id) {
        T v = id == null ? null : byLocation.get(id);
        return v != null || defaultKey == null ? v : byLocation.get(defaultKey);
    }

    public T get(ResourceKey<T> id) {
        return id == null ? null : get(id.location());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byLocation.get(id));
    }

    public Optional<T> getOptional(ResourceKey<T> id) {
        return id == null ? Optional.empty() : getOptional(id.location());
    }

    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    public boolean containsKey(ResourceKey<T> id) { return byLocation.containsKey(id.location()); }
    public boolean containsValue(T value) { return byValue.containsKey(value); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        byLocation.forEach((id, v) -> m.put(ResourceKey.create(key, id), v));
        return m.entrySet();
    }

    public Set<ResourceKey<T>> registryKeySet() {
        return byLocation.keySet().stream().map(id -> ResourceKey.create(key, id))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public int size() { return byId.size(); }
    public int getId(T value) { return byId.indexOf(value); }
    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }

    public Stream<T> stream() { return List.copyOf(byId).stream(); }

    @Override
    public Iterator<T> iterator() { return List.copyOf(byId).iterator(); }

    /** Host-side: the holder of a registered value (null if it is not registered). */
    public Holder.Reference<T> holderOf(T value) { return holders.get(value); }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = holders.get(value);
        return h != null ? h : Holder.direct(value);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        T v = byLocation.get(id);
        return Optional.ofNullable(v == null ? null : holders.get(v));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return getHolder(id.location());
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
