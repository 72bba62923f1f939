package net.neoforged.neoforge.client.gui;

// Stand-in for NeoForge's ConfigurationScreen: only what the mod calls.
public class ConfigurationScreen {
}
