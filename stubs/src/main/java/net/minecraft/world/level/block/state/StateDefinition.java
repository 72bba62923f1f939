package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

// Stand-in for Minecraft's StateDefinition: the properties of an owner (a block) and a factory for its states.
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final S any;

    private StateDefinition(O owner, Map<String, Property<?>> properties,
                            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(properties);
        this.factory = factory;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) first.put(p, p.getPossibleValues().get(0));
        this.any = factory.apply(owner, first);
    }

    public O getOwner() {
        return owner;
    }

    /** A state with every property at its first value. */
    public S any() {
        return any;
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    public List<Property<?>> getProperties() {
        return new ArrayList<>(properties.values());
    }

    /** Host-side: a state of this owner with the given property values. */
    public S create(Map<Property<?>, Comparable<?>> values) {
        return factory.apply(owner, values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                Property<?> old = properties.get(p.getName());
                if (old != null && !old.equals(p)) {
                    throw new IllegalArgumentException(owner + " has two properties named " + p.getName());
                }
                properties.put(p.getName(), p);
            }
            return this;
        }

        /** Host-side: builds the definition; the factory makes a state from the owner and its values. */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
