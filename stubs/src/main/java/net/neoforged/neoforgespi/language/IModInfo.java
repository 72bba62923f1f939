package net.neoforged.neoforgespi.language;

// Stand-in for NeoForge's IModInfo: a loaded mod's id and version.
public interface IModInfo {
    String getModId();

    /** The version text (the real one returns an artifact version; the mod only prints it). */
    String getVersion();
}
