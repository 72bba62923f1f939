package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

// Stand-in for Minecraft's Property: a named block-state property with a fixed list of values.
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    /** All allowed values, in order; the first is the default of a fresh state. */
    public abstract List<T> getPossibleValues();

    /** The value's serialized name. */
    public abstract String getName(T value);

    /** Parses a serialized value name; empty when it is not one of the allowed values. */
    public Optional<T> getValue(String valueName) {
        for (T v : getPossibleValues()) {
            if (getName(v).equals(valueName)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Property<?> p && p.getClass() == getClass() && name.equals(p.name)
                && clazz == p.clazz && getPossibleValues().equals(p.getPossibleValues()));
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + getPossibleValues().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
