package net.neoforged.neoforge.client.gui;

// Stand-in for NeoForge's IConfigScreenFactory: only what the mod calls.
public class IConfigScreenFactory {
}
