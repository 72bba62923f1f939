package net.minecraft.core.component;

// Stand-in for Minecraft's DataComponentType: the typed key of an item stack's data component (compared by identity).
public class DataComponentType<T> {
    private final String name;

    /** Host-side: a component type with a name used for printing. */
    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
