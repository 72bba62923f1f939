package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

// Stand-in for NeoForge's ModContainer: a loaded mod with its configs, extension points and file.
public class ModContainer {
    private final String modId;
    private final String version;
    private final Path root;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    /** Host-side: a mod whose resources are found on the classpath. */
    public ModContainer(String modId) {
        this(modId, "0.0.0", null);
    }

    /** Host-side: a mod with a version and a root directory for its file (null = the classpath). */
    public ModContainer(String modId, String version, Path root) {
        this.modId = modId;
        this.version = version;
        this.root = root;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }

    /** Registers a config and loads it at once from ModConfig.configDir (defaults when the file is absent). */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, modId);
        configs.add(config);
        config.load();
    }

    /** Host-side: the configs registered so far. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    /** Host-side: an extension point registered by the mod. */
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }

    IModFileInfo getModFileInfo() {
        IModFile file = this::findResource;
        return () -> file;
    }

    private Path findResource(String... pathName) {
        String joined = String.join("/", pathName);
        if (root != null) {
            return root.resolve(joined);
        }
        URL url = ModContainer.class.getClassLoader().getResource(joined);
        if (url == null) {
            return Path.of(joined);
        }
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.getPath(joined);
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad resource URL " + url, e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
