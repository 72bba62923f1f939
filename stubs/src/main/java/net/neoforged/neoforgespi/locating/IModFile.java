package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

// Stand-in for NeoForge's IModFile: resolves paths inside a mod's file.
public interface IModFile {
    Path findResource(String... pathName);
}
