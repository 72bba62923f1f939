package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's TagKey: a named tag of a registry. Host-side, it also holds the tag's members (entry ids):
// on first use they are loaded from the classpath files data/<ns>/tags/<registry path>/<path>.json (all copies,
// "#ns:tag" entries expanded, "replace" honoured), and host code (e.g. vanilla blocks) may add more with addId.
public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = Collections.synchronizedSet(new LinkedHashSet<>());
    private volatile boolean loaded;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.location() + " / " + location,
                k -> new TagKey<>(registry, location));
    }

    public ResourceKey<? extends Registry<T>> registry() { return registry; }
    public ResourceLocation location() { return location; }

    /** Host-side: is the entry with this id in the tag? */
    public boolean containsId(ResourceLocation id) {
        load();
        return members.contains(id);
    }

    /** Host-side: is this registered value in the tag? (looked up in the built-in registry of the tag's kind) */
    public boolean containsValue(T value) {
        Registry<T> reg = BuiltInRegistries.byKey(registry);
        ResourceLocation id = reg == null ? null : reg.getKey(value);
        return id != null && containsId(id);
    }

    /** Host-side: puts more entries in the tag. */
    public TagKey<T> addId(ResourceLocation... ids) {
        Collections.addAll(members, ids);
        return this;
    }

    /** Host-side: the member ids (after loading). */
    public Set<ResourceLocation> ids() {
        load();
        synchronized (members) {
            return Set.copyOf(members);
        }
    }

    private void load() {
        if (loaded) return;
        synchronized (this) {
            if (loaded) return;
            loaded = true;
            members.addAll(readFiles());
        }
    }

    private Set<ResourceLocation> readFiles() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        String file = "data/" + location.getNamespace() + "/tags/" + registry.location().getPath() + "/"
                + location.getPath() + ".json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = TagKey.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    if (!json.has("values")) continue;
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) {
                            TagKey<T> inner = create(registry, ResourceLocation.parse(id.substring(1)));
                            out.addAll(inner.ids());
                        } else {
                            out.add(ResourceLocation.parse(id));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read tag file " + file, e);
        }
        return out;
    }

    @Override
    public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
