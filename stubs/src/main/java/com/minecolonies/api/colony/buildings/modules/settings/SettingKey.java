package com.minecolonies.api.colony.buildings.modules.settings;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's SettingKey: a setting id with the setting's type and default.
public class SettingKey<S extends ISetting<?>> implements ISettingKey<S> {
    private final Class<S> type;
    private final ResourceLocation id;
    private final Supplier<S> defaultValue;

    public SettingKey(final Class<S> type, final ResourceLocation id, final Supplier<S> defaultValue) {
        this.type = type;
        this.id = id;
        this.defaultValue = defaultValue;
    }

    @Override
    public ResourceLocation getUniqueId() {
        return id;
    }

    @Override
    public Class<S> getType() {
        return type;
    }

    @Override
    public S createDefault() {
        return defaultValue.get();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof SettingKey<?> k && k.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
