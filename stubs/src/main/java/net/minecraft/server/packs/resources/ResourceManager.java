/*
 * Minecraft's ResourceManager is an interface served by the loaded data packs; here it is a class
 * that walks pack folders or jar roots directly on the file system.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

// Stand-in for Minecraft's ResourceManager: the server data files, read from pack roots that each hold
// data/<namespace>/... ; later roots override earlier ones for the same file.
public class ResourceManager {
    private final List<Path> roots;

    /** Host-side: pack roots (folders or jar roots) containing a data/ folder. */
    public ResourceManager(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    /** Host-side: every classpath entry that has a data/ folder. */
    public static ResourceManager classpath() {
        List<Path> roots = new ArrayList<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = ResourceManager.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources("data");
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // already open
                    }
                }
                roots.add(Path.of(uri).getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ResourceManager(roots);
    }

    /** Files under data/<ns>/<directory>/ (any depth) whose id "ns:directory/..." passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(name(ns) + ":" + rel);
                            if (id != null && filter.test(id)) out.put(id, new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    private static String name(Path p) {
        String s = p.getFileName().toString();
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
