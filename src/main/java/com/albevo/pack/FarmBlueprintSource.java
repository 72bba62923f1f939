/*
 * Serves farm blueprints and GUI categories out of a folder inside the mod jar, presenting them as
 * belonging to a given structure pack. Every lookup maps a pack-relative sub path through
 * FarmPaths.toFile, then resolves it one segment at a time from the cached jar root. Loaded
 * blueprints are then adopted: their file path and pack name are rewritten to the pack's.
 * categories builds the tree in three tiers: the root offers only the group folder, the group
 * offers whichever fixed sections exist, and anything deeper lists its child directories. I/O
 * failures are logged and yield null or a possibly partial list instead of an exception.
 */
package com.albevo.pack;

import com.albevo.AlbeVo;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.storage.StructurePackMeta;
import com.ldtteam.structurize.storage.StructurePacks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Loads farm blueprints and categories straight out of the mod jar.
 *
 * <p>The blueprints are read from the {@link #ROOT} folder inside the jar, and each loaded
 * blueprint is stamped with the given pack's name and path so it appears to belong to that pack.
 */
public final class FarmBlueprintSource {

    /** Folder, under the mod jar's root, that holds the {@value FarmPaths#GROUP} tree. */
    public static final String ROOT = "albevo_blueprints";

    /** Cached path of {@link #ROOT} inside the mod jar, resolved on first use. */
    private static @Nullable Path root;

    private FarmBlueprintSource() {}

    /** The packed modpack root inside this mod's jar. */
    static Path root() {
        // Resolved once and then reused; the mod file lookup runs only while the cache is still
        // null.
        if (root == null) {
            root = ModList.get().getModFileById("albevo").getFile().findResource(ROOT);
        }
        return root;
    }

    /** {@code subPath} resolved inside the jar's filesystem. */
    private static Path file(final String subPath) {
        Path p = root();
        // toFile() rewrites a legacy "andesitefactory/..." to "createfactories/factories/...",
        // so the blueprint path is found at its final on-disk location.
        for (final String part : FarmPaths.toFile(subPath).split("/")) {
            // Normalizing does not collapse doubled slashes, so "a//b" splits into "a", "" and
            // "b"; the empty piece is skipped so resolve never receives an empty name.
            if (!part.isEmpty()) {
                p = p.resolve(part);
            }
        }
        return p;
    }

    /**
     * Stamps a jar-loaded blueprint with the pack's name and with a file path pointing at
     * {@code folderSubPath} under the pack. {@code folderSubPath} is the pack-relative folder,
     * or "" for a blueprint sitting directly in the pack root.
     */
    private static Blueprint adopt(final Blueprint bp, final StructurePackMeta style, final String folderSubPath) {
        // The recorded location is the pack's own path plus the normalized folder, not the jar
        // path, so the blueprint reports the pack location.
        bp.setFilePath(style.getPath().resolve(style.getNormalizedSubPath(FarmPaths.normalize(folderSubPath))));
        bp.setPackName(style.getName());
        return bp;
    }

    /** The directory part of a pack-relative blueprint path ("" when it sits in the root). */
    private static String parent(final String subPath) {
        final String s = FarmPaths.normalize(subPath);
        // For example, "createfactories/farms/createfarm/a.blueprint" gives
        // "createfactories/farms/createfarm", and "a.blueprint" gives "".
        final int i = s.lastIndexOf('/');
        return i < 0 ? "" : s.substring(0, i);
    }

    /**
     * Reads one blueprint from the jar, or null when it could not be loaded. {@code subPath} is
     * pack-relative, as it appears under the pack.
     */
    public static @Nullable Blueprint blueprint(
            final StructurePackMeta style,
            final String subPath,
            final boolean suppressError,
            final HolderLookup.Provider provider) {
        final Blueprint bp = StructurePacks.getBlueprint(style.getName(), file(subPath), suppressError, provider);
        // Adopted with the parent folder of subPath, the same folder that blueprints() passes when
        // it lists that folder.
        return bp == null ? null : adopt(bp, style, parent(subPath));
    }

    /**
     * The raw bytes of one {@code .blueprint} file straight from the jar, or {@code null} when
     * {@code subPath} points at no {@code .blueprint} file or it cannot be read.
     */
    public static @Nullable byte[] blueprintData(final String subPath) {
        final Path f = file(subPath);
        // Only the file name suffix is checked here. A folder path returns null, while a missing
        // file fails in readAllBytes and is logged.
        if (!f.getFileName().toString().endsWith(".blueprint")) {
            return null;
        }
        try {
            return Files.readAllBytes(f);
        } catch (final IOException e) {
            AlbeVo.LOGGER.error("Could not read {}", f, e);
            return null;
        }
    }

    /** The blueprints of one folder, in file-name order. */
    public static List<Blueprint> blueprints(
            final StructurePackMeta style,
            final String folderSubPath,
            final HolderLookup.Provider provider) {
        final List<Blueprint> out = new ArrayList<>();
        final Path dir = file(folderSubPath);
        // A missing folder gives an empty list without logging.
        if (!Files.isDirectory(dir)) {
            return out;
        }
        try (Stream<Path> files = Files.list(dir)) {
            // Every entry shares the same directory prefix, so sorting by the full path string is
            // a case-sensitive sort by file name: "B.blueprint" comes before "a.blueprint".
            for (final Path f : files.sorted(Comparator.comparing(Path::toString)).toList()) {
                if (f.getFileName().toString().endsWith(".blueprint")) {
                    // Errors are not suppressed here, unlike in blueprint(); a file that fails to
                    // load (null) is skipped.
                    final Blueprint bp = StructurePacks.getBlueprint(style.getName(), f, false, provider);
                    if (bp != null) {
                        out.add(adopt(bp, style, folderSubPath));
                    }
                }
            }
        } catch (final IOException e) {
            // If listing fails partway, the blueprints already added are still returned.
            AlbeVo.LOGGER.error("Could not list {}", dir, e);
        }
        return out;
    }

    /**
     * The GUI categories one level below {@code subPath}: the {@value FarmPaths#GROUP} folder at
     * the root, the sections under it, and each building's folders below those.
     * A folder holding only files is a terminal category whose blueprints the GUI lists.
     */
    public static List<StructurePacks.Category> categories(final StructurePackMeta style, final String subPath) {
        final List<StructurePacks.Category> out = new ArrayList<>();

        // Tier one: at the pack root the only category is the group folder, and only if it exists
        // in the jar.
        if (FarmPaths.isRoot(subPath)) {
            if (Files.isDirectory(file(FarmPaths.GROUP))) {
                out.add(category(style, FarmPaths.GROUP, false));
            }
            return out;
        }

        if (FarmPaths.normalize(subPath).equals(FarmPaths.GROUP)) {
            // Tier two: sections follow the order of SECTIONS, not the alphabet, and any section
            // absent from the jar is left out. None of them is terminal.
            for (final String section : FarmPaths.SECTIONS) {
                final String path = FarmPaths.GROUP + "/" + section;
                if (Files.isDirectory(file(path))) {
                    out.add(category(style, path, false));
                }
            }
            return out;
        }

        // Tier three: one category for each subdirectory, in name order. Plain files here are
        // ignored.
        final Path dir = file(subPath);
        if (!Files.isDirectory(dir)) {
            return out;
        }
        try (Stream<Path> children = Files.list(dir)) {
            for (final Path child : children.sorted(Comparator.comparing(Path::toString)).toList()) {
                if (!Files.isDirectory(child)) {
                    continue;
                }
                final boolean terminal;
                try (Stream<Path> grandChildren = Files.list(child)) {
                    // An empty folder also counts as terminal. An IOException while listing one
                    // child ends the whole loop; it is caught below, and the categories already
                    // added are kept.
                    terminal = grandChildren.noneMatch(Files::isDirectory);
                }
                // Any slash in the name is removed, so the joined sub path has exactly one
                // separator per level.
                final String name = child.getFileName().toString().replace("/", "");
                // The child path keeps the caller's form, normalized; for example
                // "createfactories/farms" with child "createfarm" gives
                // "createfactories/farms/createfarm". file() maps it again on the next lookup.
                out.add(category(style, FarmPaths.normalize(subPath) + "/" + name, terminal));
            }
        } catch (final IOException e) {
            AlbeVo.LOGGER.error("Could not list {}", dir, e);
        }
        return out;
    }

    /**
     * Only the pack, the sub path and the terminal flag vary; every category has no icon and is
     * never marked current.
     */
    private static StructurePacks.Category category(
            final StructurePackMeta style,
            final String subPath,
            final boolean terminal) {
        final StructurePacks.Category c = new StructurePacks.Category();
        c.packMeta = style;
        c.subPath = subPath;
        c.hasIcon = false;
        c.isTerminal = terminal;
        c.isCurrent = false;
        return c;
    }
}
