package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

// Stand-in for NeoForge's IModFileInfo: the file a mod was loaded from.
public interface IModFileInfo {
    IModFile getFile();
}
