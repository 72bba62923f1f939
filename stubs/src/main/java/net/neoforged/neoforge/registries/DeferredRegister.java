package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Stand-in for NeoForge's DeferredRegister: collects named suppliers; once attached to a mod bus, its
// RegisterEvent listener creates every entry (in registration order) into the registry of its key.
// Entries can be added until that event fires.
public class DeferredRegister<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeferredRegister.class);
    /** Host-side: every register attached to a bus, with that bus, in attachment order. */
    static final List<Map.Entry<IEventBus, DeferredRegister<?>>> ATTACHED = Collections.synchronizedList(new ArrayList<>());

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean seenRegisterEvent;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String modid) {
        return new Blocks(modid);
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(registryKey, id);
        if (entries.putIfAbsent(holder, sup) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey,
                                                              ResourceLocation id) {
        return DeferredHolder.create(registryKey, id);
    }

    public void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        attached = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
        // The stub also records the bus and this register in ATTACHED so RegisterEvent.postAll can
        // tell which registries to post for; NeoForge keeps no such list.
        ATTACHED.add(Map.entry(bus, this));
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return namespace;
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().location().equals(registryKey.location())) {
            return;
        }
        Registry<T> registry = event.getRegistry(registryKey);
        seenRegisterEvent = true;
        // NeoForge fires RegisterEvent only for registries that exist, so a missing registry
        // leaves its holders unbound there; this stub instead runs each supplier and binds its
        // holder without registering the value.
        if (registry == null) {
            LOGGER.warn("No registry {} in the host; entries of {} are created but not registered",
                    registryKey.location(), namespace);
        }
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (registry != null) {
                Registry.register(registry, e.getKey().getId(), value);
            }
            ((DeferredHolder<T, T>) e.getKey()).bind(value);
        }
    }

    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> sup) {
            return (DeferredBlock<B>) super.register(name, sup);
        }

        @Override
        protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceKey<? extends Registry<Block>> registryKey,
                                                                          ResourceLocation id) {
            return DeferredBlock.createBlock(id);
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> sup) {
            return (DeferredItem<I>) super.register(name, sup);
        }

        /** A plain BlockItem under the block's own name. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ? extends Block> block) {
            return register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<? extends Registry<Item>> registryKey,
                                                                        ResourceLocation id) {
            return DeferredItem.createItem(id);
        }
    }
}
