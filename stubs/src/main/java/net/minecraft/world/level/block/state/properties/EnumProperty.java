package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// Stand-in for Minecraft's EnumProperty: a block-state property over enum constants (named in lower case).
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        this.values = Collections.unmodifiableList(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, Arrays.asList(values));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // Uses the lower-case constant name; the game uses each enum's serialized name, which need
        // not match it.
        return value.name().toLowerCase(Locale.ROOT);
    }
}
