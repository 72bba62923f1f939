/*
 * Decides whether to request all of a builder's outstanding materials at once, and files that
 * request. It goes ahead only when the config flag is on and the main builder is in a stage other
 * than OTHER. The module's buckets are then merged into one and passed to the builder's own
 * request check.
 */
package com.albevo.coop;

import com.albevo.Config;
import com.albevo.coop.plan.MainStage;
import com.albevo.mixin.BuildingResourcesModuleAccessor;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;

/**
 * Requests all of the builder's remaining materials at once while the main is in a known stage,
 * when enabled in the config.
 */
public final class EarlyMaterials {

    private EarlyMaterials() {
    }

    /** Pure gate. {@code enabled} is {@link Config#AI_BUILDER_EARLY_MATERIALS}. */
    public static boolean shouldRequest(final MainStage stage, final boolean enabled) {
        return enabled && stage != MainStage.OTHER;
    }

    /** Files one request for the merged buckets of the builder's resource module. */
    public static void tick(final AbstractBuildingStructureBuilder builder, final ICitizenData worker,
                            final MainStage stage) {
        // The config value is read on every call, so changing it takes effect on the next tick.
        if (!shouldRequest(stage, Config.AI_BUILDER_EARLY_MATERIALS.get())) return;

        final BuildingResourcesModule module =
                builder.getFirstModuleOccurance(BuildingResourcesModule.class);
        if (module == null) return;
        // The accessor exposes the module's bucket list. A null merge means nothing is requested.
        final BuilderBucket whole = BucketMerge.all(((BuildingResourcesModuleAccessor) module).cc$buckets());
        if (whole == null) return;

        // The builder's own check decides whether a new request is actually filed for the merged
        // bucket.
        builder.checkOrRequestBucket(whole, worker);
    }
}
