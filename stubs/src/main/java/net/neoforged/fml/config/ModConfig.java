package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

// Stand-in for NeoForge's ModConfig: one registered config file of a mod (<modid>-<type>.toml in the config dir).
public class ModConfig {
    /** Host-side: where config files are read from (system property neoforge.configDir, default ./config). */
    public static Path configDir = Path.of(System.getProperty("neoforge.configDir", "config"));

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /** Host-side: loads the file from {@link #configDir} if it exists, else puts every entry to its default. */
    public void load() {
        Path file = configDir.resolve(getFileName());
        if (!Files.isRegularFile(file)) {
            spec.resetToDefaults();
            return;
        }
        try {
            spec.load(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read config " + file, e);
        }
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
