package net.neoforged.neoforge.client.gui;

import net.neoforged.fml.ModContainer;

// Stand-in for NeoForge's IConfigScreenFactory: builds a mod's config screen from the mod list screen.
// (Screens are not modelled by the host, so screens are plain objects here.)
@FunctionalInterface
public interface IConfigScreenFactory {
    Object createScreen(ModContainer container, Object modListScreen);
}
