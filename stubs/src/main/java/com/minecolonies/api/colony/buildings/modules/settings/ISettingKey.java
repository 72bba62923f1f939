package com.minecolonies.api.colony.buildings.modules.settings;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's ISettingKey: names a building setting and makes its default.
public interface ISettingKey<S extends ISetting<?>> {
    ResourceLocation getUniqueId();

    Class<S> getType();

    S createDefault();
}
