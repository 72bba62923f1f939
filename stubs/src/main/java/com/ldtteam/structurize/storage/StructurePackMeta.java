package com.ldtteam.structurize.storage;

// Stand-in for Structurize's StructurePackMeta: a structure pack's name and root folder.

import java.nio.file.Path;

public class StructurePackMeta {
    private final String name;
    private final Path path;

    public StructurePackMeta(final String name, final Path path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** The pack's root folder. */
    public Path getPath() {
        return path;
    }

    /** The sub path with forward slashes and no leading or trailing slash ("" for the root). */
    public String getNormalizedSubPath(final String subPath) {
        String s = subPath.replace('\\', '/');
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
