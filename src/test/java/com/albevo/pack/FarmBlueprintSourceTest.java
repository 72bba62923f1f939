/*
 * Job 28: the mod's blueprints are served from its jar to Structurize. StructurePacksMixin's hooks
 * (called here as Structurize's patched methods would call them) answer lookups inside the injected
 * tree from FarmBlueprintSource, stamped with the asking pack, leave other paths to Structurize, and
 * add the group folder to a pack's root listing. Underneath: FarmPaths' mapping of legacy and
 * sectionless paths onto the jar layout, and the three tiers of categories, folder listings and raw data.
 */
package com.albevo.pack;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.mixin.StructurePacksMixin;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.storage.StructurePackMeta;
import com.ldtteam.structurize.storage.StructurePacks;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Checks both the mixin hooks as Structurize would call them and the FarmPaths and
 * FarmBlueprintSource layers beneath them, using a pack registered on a temporary directory.
 */
class FarmBlueprintSourceTest {
    /** Runs one of the mixin's hooks the way the woven method would: its arguments, then the cir. */
    @SuppressWarnings("unchecked")
    private static <R> CallbackInfoReturnable<R> hook(final String name, final CallbackInfoReturnable<R> cir,
            final Object... args) throws Exception {
        // Matches on the name alone and takes the first method found, so hooks must not be
        // overloaded.
        for (Method m : StructurePacksMixin.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                final Object[] all = new Object[args.length + 1];
                System.arraycopy(args, 0, all, 0, args.length);
                all[args.length] = cir;
                // The null receiver means every hook is invoked as a static method, with the cir
                // appended after the woven method's arguments.
                m.invoke(null, all);
                return cir;
            }
        }
        // A hook name with no match fails the test, and the name is the failure message.
        throw new AssertionError(name);
    }

    private static StructurePackMeta pack(final Path dir) {
        // Names the pack after its temporary folder and registers it, so Structurize lookups by
        // that name find it.
        final StructurePackMeta pack = new StructurePackMeta("pack-" + dir.getFileName(), dir);
        StructurePacks.register(pack);
        return pack;
    }

    private static List<String> paths(final List<StructurePacks.Category> categories) {
        // Marks terminal categories with a trailing "!", so "houses!" is a terminal folder and
        // "createfactories" is not.
        return categories.stream().map(c -> c.subPath + (c.isTerminal ? "!" : "")).toList();
    }

    @Test
    void structurizeLookupsInsideTheTreeAreServedFromTheJar(@TempDir final Path dir) throws Exception {
        TestHost.server();
        final HolderLookup.Provider reg = TestHost.server().registryAccess();
        // A real "houses" folder gives Structurize's own listing one category, and the hook adds
        // the group folder before it.
        Files.createDirectories(dir.resolve("houses"));
        final StructurePackMeta pack = pack(dir);

        final List<StructurePacks.Category> top = StructurePacks.getCategories(pack.getName(), "");
        // The cir cannot be cancelled and wraps the same list, so the hook changes top in place
        // and top itself is checked.
        hook("albevo$addTopCategory", new CallbackInfoReturnable<>("getCategories", false, top), pack.getName(), "");
        assertEquals(List.of("createfactories", "houses!"), paths(top));
        hook("albevo$addTopCategory", new CallbackInfoReturnable<>("getCategories", false, top), pack.getName(), "");
        // A second call finds the group folder already present and leaves the list as it was.
        assertEquals(List.of("createfactories", "houses!"), paths(top)); // not added twice

        // A legacy path with no section, which FarmPaths maps onto the farms section of the jar.
        final String sub = "createfarm/wheat/createfarm1.blueprint";
        final Blueprint bp = hook("albevo$getBlueprint", new CallbackInfoReturnable<Blueprint>("getBlueprint", true),
                pack.getName(), sub, false, reg).getReturnValue();
        assertEquals(pack.getName(), bp.getPackName());
        // The file path points into the pack's own folder, although the data is read from the jar.
        assertEquals(dir.resolve("createfarm/wheat"), bp.getFilePath());
        assertEquals("createfarm1.blueprint", bp.getFileName());
        assertEquals("createfarm1.blueprint", bp.getName());

        final byte[] data = hook("albevo$getBlueprintData", new CallbackInfoReturnable<byte[]>("getBlueprintData", true),
                pack.getName(), sub).getReturnValue();
        // The raw bytes match the jar file at the path FarmPaths maps the legacy path to.
        assertArrayEquals(Files.readAllBytes(FarmBlueprintSource.root().resolve(FarmPaths.toFile(sub))), data);

        // Outside the tree, or for an unknown pack, Structurize answers itself.
        assertFalse(hook("albevo$getBlueprint", new CallbackInfoReturnable<Blueprint>("getBlueprint", true),
                pack.getName(), "houses/a.blueprint", false, reg).isCancelled());
        // A path inside the tree is still left to Structurize when the pack name is not
        // registered.
        assertFalse(hook("albevo$getBlueprints", new CallbackInfoReturnable<List<Blueprint>>("getBlueprints", true),
                "no-such-pack", "createfarm/wheat", reg).isCancelled());
    }

    @Test
    void pathsMapOntoTheSectionedJarLayout() {
        // Backslashes become slashes, the outer separators are dropped, and the farms section is
        // put in.
        assertEquals("createfactories/farms/createfarm/wheat", FarmPaths.toFile("\\createfarm\\wheat\\"));
        // A legacy grouped path gains its section, while already sectioned paths and paths outside
        // the tree stay as they are.
        assertEquals("createfactories/power/windmill/a", FarmPaths.toFile("createfactories/windmill/a"));
        assertEquals("createfactories/power/windmill", FarmPaths.toFile("createfactories/power/windmill"));
        assertEquals("houses/dockside", FarmPaths.toFile("houses/dockside"));
        assertEquals("createfactories/logistics/dock", FarmPaths.grouped("dock"));
        // A prefix not listed in another section, such as foo here, falls into the factories
        // section.
        assertEquals("createfactories/factories/foo/x", FarmPaths.grouped("foo/x"));
        assertTrue(FarmPaths.isInjected("/createfactories"));
        assertTrue(FarmPaths.isInjected("dock/small"));
        // Prefixes match whole path segments only, so "docks" and "createfactoriesx" are not part
        // of the tree.
        assertFalse(FarmPaths.isInjected("docks/small"));
        assertFalse(FarmPaths.isInjected("createfactoriesx/a"));
        // A path made only of separators counts as the root.
        assertTrue(FarmPaths.isRoot("//"));
        // Every building the mod ships sits in the section its prefix maps to.
        for (String prefix : FarmPaths.PREFIXES) {
            // The prefix itself is the assertion message, so a failure names the missing section
            // folder.
            assertTrue(Files.isDirectory(FarmBlueprintSource.root().resolve(FarmPaths.grouped(prefix))), prefix);
        }
    }

    @Test
    void categoriesListTheGroupThenSectionsThenFolders(@TempDir final Path dir) {
        TestHost.server();
        final StructurePackMeta pack = pack(dir);
        assertEquals(List.of("createfactories"), paths(FarmBlueprintSource.categories(pack, "/")));
        // The four sections come back in this fixed order, none of them terminal.
        assertEquals(List.of("createfactories/farms", "createfactories/factories", "createfactories/power",
                "createfactories/logistics"), paths(FarmBlueprintSource.categories(pack, "createfactories")));
        // A trailing slash is accepted, and the terminal folders are marked among the section's
        // entries.
        assertEquals(List.of("createfactories/farms/beefarm!", "createfactories/farms/createfarm",
                "createfactories/farms/treefarm!"), paths(FarmBlueprintSource.categories(pack, "createfactories/farms/")));
        // A legacy path keeps the caller's form.
        assertTrue(paths(FarmBlueprintSource.categories(pack, "createfarm")).contains("createfarm/wheat!"));
        // An unknown folder under a legacy path gives an empty list rather than null.
        assertTrue(FarmBlueprintSource.categories(pack, "createfarm/nothing").isEmpty());
    }

    @Test
    void folderListingsAndRawDataFromTheJar(@TempDir final Path dir) {
        TestHost.server();
        final HolderLookup.Provider reg = TestHost.server().registryAccess();
        final StructurePackMeta pack = pack(dir);
        // The three windmill levels come back ordered by file name.
        final List<Blueprint> levels = FarmBlueprintSource.blueprints(pack, "createfactories/power/windmill", reg);
        assertEquals(List.of("windmill1.blueprint", "windmill2.blueprint", "windmill3.blueprint"),
                new ArrayList<>(levels.stream().map(Blueprint::getFileName).toList()));
        // Each blueprint from the jar is stamped with the pack's folder as its file path.
        assertEquals(dir.resolve("createfactories/power/windmill"), levels.get(0).getFilePath());
        assertTrue(FarmBlueprintSource.blueprints(pack, "windmill/none", reg).isEmpty());

        // A folder name, a missing file and a missing blueprint all give null rather than
        // throwing.
        assertNull(FarmBlueprintSource.blueprintData("windmill"));
        assertNull(FarmBlueprintSource.blueprintData("windmill/windmill9.blueprint"));
        assertNull(FarmBlueprintSource.blueprint(pack, "windmill/windmill9.blueprint", true, reg));
    }
}
