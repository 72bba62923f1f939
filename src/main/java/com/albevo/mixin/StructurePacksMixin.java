/*
 * Redirects Structurize's blueprint, blueprint-data, blueprint-list and category lookups to
 * FarmBlueprintSource whenever the requested subPath lies in an injected farm subtree, and appends
 * FarmBlueprintSource's categories to each pack's root listing. Every HEAD hook asks styleFor
 * first. A non-null style means the path is ours, so the hook sets the return value and the
 * original method is skipped. A null style leaves the cir untouched and Structurize answers as
 * usual. The category RETURN hook only edits the root listing Structurize has already built.
 */
package com.albevo.mixin;

import com.albevo.pack.FarmBlueprintSource;
import com.albevo.pack.FarmPaths;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.storage.StructurePackMeta;
import com.ldtteam.structurize.storage.StructurePacks;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.HolderLookup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts lookups for injected farm blueprint paths (see {@link FarmPaths#isInjected})
 * and serves them from {@link FarmBlueprintSource} instead of Structurize's loaded pack store.
 *
 * <p>Each pack's injected subtree is served with that pack's own style. The rest of the
 * pack is left untouched.</p>
 */
@Mixin(value = StructurePacks.class, remap = false)
public abstract class StructurePacksMixin {

    /**
     * A non-null style both proves the path is injected and supplies the pack whose style the
     * served blueprint takes; suppressError is passed through unchanged.
     */
    @Inject(method = "getBlueprint(Ljava/lang/String;Ljava/lang/String;ZLnet/minecraft/core/HolderLookup$Provider;)Lcom/ldtteam/structurize/blueprints/v1/Blueprint;",
            at = @At("HEAD"), cancellable = true)
    private static void albevo$getBlueprint(String packId, String subPath, boolean suppressError,
                                                    HolderLookup.Provider provider,
                                                    CallbackInfoReturnable<Blueprint> cir) {
        StructurePackMeta style = styleFor(packId, subPath);
        if (style != null) {
            cir.setReturnValue(FarmBlueprintSource.blueprint(style, subPath, suppressError, provider));
        }
    }

    /**
     * Raw bytes are resolved by subPath alone; the style is only used to decide whether to
     * intercept.
     */
    @Inject(method = "getBlueprintData(Ljava/lang/String;Ljava/lang/String;)[B",
            at = @At("HEAD"), cancellable = true)
    private static void albevo$getBlueprintData(String packId, String subPath,
                                                        CallbackInfoReturnable<byte[]> cir) {
        if (styleFor(packId, subPath) != null) {
            cir.setReturnValue(FarmBlueprintSource.blueprintData(subPath));
        }
    }

    /**
     * Same interception as the single-blueprint hook, returning FarmBlueprintSource's list for
     * that subPath instead of Structurize's.
     */
    @Inject(method = "getBlueprints(Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/core/HolderLookup$Provider;)Ljava/util/List;",
            at = @At("HEAD"), cancellable = true)
    private static void albevo$getBlueprints(String packId, String subPath, HolderLookup.Provider provider,
                                                     CallbackInfoReturnable<List<Blueprint>> cir) {
        StructurePackMeta style = styleFor(packId, subPath);
        if (style != null) {
            cir.setReturnValue(FarmBlueprintSource.blueprints(style, subPath, provider));
        }
    }

    /**
     * Serves the categories from {@link FarmBlueprintSource} when the request is for
     * a path inside the injected subtree.
     */
    @Inject(method = "getCategories(Ljava/lang/String;Ljava/lang/String;)Ljava/util/List;",
            at = @At("HEAD"), cancellable = true)
    private static void albevo$getCategoriesInside(String packId, String subPath,
                                                           CallbackInfoReturnable<List<StructurePacks.Category>> cir) {
        StructurePackMeta style = styleFor(packId, subPath);
        if (style != null) {
            cir.setReturnValue(FarmBlueprintSource.categories(style, subPath));
        }
    }

    /**
     * Adds our categories to the root listing of a pack, skipping any already present,
     * and re-sorts the listing when something was added.
     */
    @Inject(method = "getCategories(Ljava/lang/String;Ljava/lang/String;)Ljava/util/List;",
            at = @At("RETURN"))
    private static void albevo$addTopCategory(String packId, String subPath,
                                                      CallbackInfoReturnable<List<StructurePacks.Category>> cir) {
        // Fetched without styleFor, so no isInjected check or load wait happens here; an unknown
        // pack gives null and the hook returns.
        StructurePackMeta style = StructurePacks.getStructurePack(packId);
        // The list is extended in place, so callers see the added entries in the very list
        // Structurize returned.
        List<StructurePacks.Category> top = cir.getReturnValue();
        // HEAD already handled the inside-the-subtree listings.
        if (style == null || top == null || !FarmPaths.isRoot(subPath)) return;

        boolean added = false;
        for (StructurePacks.Category ours : FarmBlueprintSource.categories(style, subPath)) {
            // Paths are compared after FarmPaths.normalize on both sides, so an entry Structurize
            // already lists under a differently written path is not added a second time.
            String path = FarmPaths.normalize(ours.subPath);
            boolean dupe = top.stream().anyMatch(c -> path.equals(FarmPaths.normalize(c.subPath)));
            if (!dupe) {
                top.add(ours);
                added = true;
            }
        }
        // Sorting only when something was added keeps Structurize's own order in the common case;
        // after sorting, entries follow the order of their normalized subPath.
        if (added) top.sort(Comparator.comparing(c -> FarmPaths.normalize(c.subPath)));
    }

    /**
     * The style whose injected subtree owns this path, or {@code null} if it is not ours
     * or the store can't identify its style.
     *
     * <p>Forces the store to finish its background load before asking.</p>
     */
    @Unique
    private static StructurePackMeta styleFor(String packId, String subPath) {
        // The cheap path test runs first, so lookups outside the injected subtree never block on
        // the loader.
        if (packId == null || subPath == null || !FarmPaths.isInjected(subPath)) {
            return null;
        }
        // If the store does not report loading as finished, null makes every hook fall back to
        // Structurize's own method.
        if (!StructurePacks.waitUntilFinishedLoading()) {
            return null;
        }
        return StructurePacks.getStructurePack(packId);
    }
}
