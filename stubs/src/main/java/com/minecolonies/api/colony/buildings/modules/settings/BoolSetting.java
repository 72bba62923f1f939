package com.minecolonies.api.colony.buildings.modules.settings;

// Stand-in for MineColonies's BoolSetting: an on/off building setting.
public class BoolSetting implements ISetting<Boolean> {
    private boolean value;

    public BoolSetting(final boolean value) {
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public void setValue(final Boolean value) {
        this.value = value;
    }

    public void trigger() {
        value = !value;
    }
}
