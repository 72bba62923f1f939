package com.ldtteam.structurize.storage;

// Stand-in for Structurize's StructurePacks: a plain registry of packs (each a folder on disk) and the
// blueprint, raw data and category look-ups over their files. Packs are registered synchronously, so
// loading is always finished.

import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.blueprints.v1.BlueprintUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StructurePacks {
    private static final Logger LOGGER = LoggerFactory.getLogger("Structurize");

    private static final Map<String, StructurePackMeta> PACKS = new LinkedHashMap<>();

    private StructurePacks() {
    }

    /** One GUI category: a folder of a pack. */
    public static class Category {
        public StructurePackMeta packMeta;
        public String subPath;
        public boolean hasIcon;
        public boolean isTerminal;
        public boolean isCurrent;
    }

    /** Host-side: adds (or replaces) a pack under its name. */
    public static void register(final StructurePackMeta pack) {
        PACKS.put(pack.getName(), pack);
    }

    @Nullable
    public static StructurePackMeta getStructurePack(final String packId) {
        return packId == null ? null : PACKS.get(packId);
    }

    public static boolean waitUntilFinishedLoading() {
        return true;
    }

    @Nullable
    private static Path resolve(final String packId, final String subPath) {
        final StructurePackMeta pack = getStructurePack(packId);
        return pack == null ? null : pack.getPath().resolve(pack.getNormalizedSubPath(subPath));
    }

    @Nullable
    public static Blueprint getBlueprint(final String packId, final String subPath, final boolean suppressError,
                                         final HolderLookup.Provider provider) {
        final Path file = resolve(packId, subPath);
        if (file == null) {
            if (!suppressError) {
                LOGGER.warn("Unknown structure pack {}", packId);
            }
            return null;
        }
        return getBlueprint(packId, file, suppressError, provider);
    }

    /** Reads one compressed blueprint file, stamped with its file name, folder and pack name. */
    @Nullable
    public static Blueprint getBlueprint(final String packName, final Path path, final boolean suppressError,
                                         final HolderLookup.Provider provider) {
        try {
            final Blueprint bp = BlueprintUtil.readBlueprintFromNBT(NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap()), provider);
            bp.setFileName(path.getFileName().toString());
            bp.setFilePath(path.getParent());
            bp.setPackName(packName);
            return bp;
        } catch (final IOException | RuntimeException e) {
            if (!suppressError) {
                LOGGER.warn("Could not load blueprint {} of pack {}", path, packName, e);
            }
            return null;
        }
    }

    @Nullable
    public static byte[] getBlueprintData(final String packId, final String subPath) {
        final Path file = resolve(packId, subPath);
        if (file == null || !Files.isRegularFile(file)) {
            return null;
        }
        try {
            return Files.readAllBytes(file);
        } catch (final IOException e) {
            LOGGER.warn("Could not read {}", file, e);
            return null;
        }
    }

    /** The blueprints of one folder, in file-name order. */
    public static List<Blueprint> getBlueprints(final String packId, final String subPath, final HolderLookup.Provider provider) {
        final List<Blueprint> out = new ArrayList<>();
        final Path dir = resolve(packId, subPath);
        if (dir == null || !Files.isDirectory(dir)) {
            return out;
        }
        for (final Path f : list(dir)) {
            if (f.getFileName().toString().endsWith(".blueprint")) {
                final Blueprint bp = getBlueprint(packId, f, false, provider);
                if (bp != null) {
                    out.add(bp);
                }
            }
        }
        return out;
    }

    /** The sub folders of a pack folder, in name order; a folder without sub folders is terminal. */
    public static List<Category> getCategories(final String packId, final String subPath) {
        final List<Category> out = new ArrayList<>();
        final StructurePackMeta pack = getStructurePack(packId);
        final Path dir = resolve(packId, subPath);
        if (dir == null || !Files.isDirectory(dir)) {
            return out;
        }
        final String base = pack.getNormalizedSubPath(subPath);
        for (final Path child : list(dir)) {
            if (Files.isDirectory(child)) {
                final Category c = new Category();
                c.packMeta = pack;
                c.subPath = (base.isEmpty() ? "" : base + "/") + child.getFileName().toString().replace("/", "");
                c.hasIcon = false;
                c.isTerminal = list(child).stream().noneMatch(Files::isDirectory);
                c.isCurrent = false;
                out.add(c);
            }
        }
        return out;
    }

    private static List<Path> list(final Path dir) {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted(Comparator.comparing(Path::toString)).toList();
        } catch (final IOException e) {
            LOGGER.warn("Could not list {}", dir, e);
            return List.of();
        }
    }
}
