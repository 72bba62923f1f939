package com.minecolonies.api.colony.requestsystem;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import com.minecolonies.core.colony.requestsystem.token.StandardToken;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for MineColonies's StandardFactoryController: the one registry of request-system factories.
public class StandardFactoryController implements IFactoryController {
    private static final StandardFactoryController INSTANCE = new StandardFactoryController();

    private final List<IFactory<?, ?>> factories = new ArrayList<>();
    private final Map<Short, IFactory<?, ?>> byId = new LinkedHashMap<>();

    protected StandardFactoryController() {
        // Only the token and static-location factories are registered here, while the public
        // request system also has factories for its requests, requestables and resolvers, so
        // objects of those kinds find no factory here unless one is registered first.
        registerNewFactory(new StandardToken.Factory());
        registerNewFactory(new StaticLocation.Factory());
    }

    public static StandardFactoryController getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void registerNewFactory(IFactory<?, ?> factory) {
        // The same factory class again (e.g. a second setup in one run) replaces the old one.
        IFactory<?, ?> same = byId.get(factory.getSerializationId());
        if (same != null && same.getClass() == factory.getClass()) {
            factories.remove(same);
            byId.remove(factory.getSerializationId());
        }
        if (byId.containsKey(factory.getSerializationId())) {
            throw new IllegalArgumentException("A factory with serialization id " + factory.getSerializationId() + " is already registered");
        }
        for (IFactory<?, ?> f : factories) {
            if (f.getFactoryOutputType().equals(factory.getFactoryOutputType())) {
                throw new IllegalArgumentException("A factory for " + factory.getFactoryOutputType() + " is already registered");
            }
        }
        factories.add(factory);
        byId.put(factory.getSerializationId(), factory);
    }

    /** All registered factories, in registration order. Host-side. */
    public synchronized List<IFactory<?, ?>> getFactories() {
        return List.copyOf(factories);
    }

    @Override
    public synchronized IFactory<?, ?> getFactoryForOutput(TypeToken<?> type) {
        IFactory<?, ?> best = null;
        for (IFactory<?, ?> f : factories) {
            TypeToken<?> out = f.getFactoryOutputType();
            if (out.equals(type) || out.getRawType() == type.getRawType()) {
                return f;
            }
            if (best == null && type.getRawType().isAssignableFrom(out.getRawType())) {
                best = f;
            }
        }
        return best;
    }

    @Override
    public synchronized IFactory<?, ?> getFactoryForId(short id) {
        return byId.get(id);
    }

    private IFactory<?, ?> factoryForObject(Object object) {
        IFactory<?, ?> found = getFactoryForOutput(TypeToken.of(object.getClass()));
        if (found == null || !found.getFactoryOutputType().getRawType().isInstance(object)) {
            throw new IllegalArgumentException("No factory can handle " + object.getClass().getName());
        }
        return found;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OUTPUT> OUTPUT getNewInstance(TypeToken<? extends OUTPUT> type, Object... context) {
        IFactory<Object, ?> factory = (IFactory<Object, ?>) getFactoryForOutput(type);
        if (factory == null) {
            throw new IllegalArgumentException("No factory makes " + type);
        }
        Object input = context.length > 0 ? context[0] : null;
        Object[] rest = context.length > 1 ? java.util.Arrays.copyOfRange(context, 1, context.length) : new Object[0];
        return (OUTPUT) factory.getNewInstance(this, input, rest);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CompoundTag serializeTag(HolderLookup.Provider provider, Object object) {
        IFactory<?, Object> factory = (IFactory<?, Object>) factoryForObject(object);
        CompoundTag tag = new CompoundTag();
        tag.putShort("Id", factory.getSerializationId());
        tag.put("Data", factory.serialize(provider, this, object));
        return tag;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OUTPUT> OUTPUT deserializeTag(HolderLookup.Provider provider, CompoundTag tag) {
        IFactory<?, ?> factory = getFactoryForId(tag.getShort("Id"));
        if (factory == null) {
            throw new IllegalArgumentException("No factory with serialization id " + tag.getShort("Id"));
        }
        return (OUTPUT) factory.deserialize(provider, this, tag.getCompound("Data"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void serialize(RegistryFriendlyByteBuf buffer, Object object) {
        IFactory<?, Object> factory = (IFactory<?, Object>) factoryForObject(object);
        buffer.writeShort(factory.getSerializationId());
        factory.serialize(this, object, buffer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OUTPUT> OUTPUT deserialize(RegistryFriendlyByteBuf buffer) throws Throwable {
        short id = buffer.readShort();
        IFactory<?, ?> factory = getFactoryForId(id);
        if (factory == null) {
            throw new IllegalArgumentException("No factory with serialization id " + id);
        }
        return (OUTPUT) factory.deserialize(this, buffer);
    }
}
