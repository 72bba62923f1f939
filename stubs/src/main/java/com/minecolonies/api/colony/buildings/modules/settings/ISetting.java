package com.minecolonies.api.colony.buildings.modules.settings;

// Stand-in for MineColonies's ISetting: one building setting value.
public interface ISetting<T> {
    T getValue();

    void setValue(T value);
}
