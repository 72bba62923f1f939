package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

// Stand-in for NeoForge's RegisterEvent: mod-bus event posted once per registry, letting mods add entries.
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** The registry if this event is for `key`, else null. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.location().equals(registryKey.location()) ? (Registry<T>) registry : null;
    }

    /**
     * Host entry: posts one RegisterEvent on `modBus` for each registry that a DeferredRegister attached to
     * this bus targets - blocks first, then items, then the others in attachment order. Registries are found
     * with BuiltInRegistries.byKey (null when the host has none; entries are then only bound to their holders).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void postAll(IEventBus modBus) {
        Map<ResourceLocation, ResourceKey<? extends Registry<?>>> keys = new LinkedHashMap<>();
        keys.put(Registries.BLOCK.location(), Registries.BLOCK);
        keys.put(Registries.ITEM.location(), Registries.ITEM);
        List<Map.Entry<IEventBus, DeferredRegister<?>>> attached;
        synchronized (DeferredRegister.ATTACHED) {
            attached = new ArrayList<>(DeferredRegister.ATTACHED);
        }
        for (Map.Entry<IEventBus, DeferredRegister<?>> e : attached) {
            if (e.getKey() == modBus) {
                ResourceKey<? extends Registry<?>> key = (ResourceKey) e.getValue().getRegistryKey();
                keys.putIfAbsent(key.location(), key);
            }
        }
        for (ResourceKey<? extends Registry<?>> key : keys.values()) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.byKey((ResourceKey) key)));
        }
    }
}
