package net.neoforged.neoforge.client.gui;

import net.neoforged.fml.ModContainer;

// Stand-in for NeoForge's ConfigurationScreen: the generic config screen of a mod; holds its container and parent.
public class ConfigurationScreen {
    private final ModContainer container;
    private final Object parent;

    public ConfigurationScreen(ModContainer container, Object parent) {
        this.container = container;
        this.parent = parent;
    }

    public ModContainer getContainer() {
        return container;
    }

    public Object getParent() {
        return parent;
    }
}
