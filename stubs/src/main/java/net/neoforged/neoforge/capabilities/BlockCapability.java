package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

// Stand-in for NeoForge's BlockCapability: a named capability looked up on blocks with a context (e.g. a side).
// Identity is the instance; block entities compare the requested capability with the constants in Capabilities.
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass, contextClass);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
