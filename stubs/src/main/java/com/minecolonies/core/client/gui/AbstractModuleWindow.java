package com.minecolonies.core.client.gui;

// Stand-in for MineColonies's AbstractModuleWindow: only what the mod calls.
public class AbstractModuleWindow<T> {
}
