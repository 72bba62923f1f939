/*
 * Exposes the private queue of builder buckets held by the building resources module.
 */
package com.albevo.mixin;

import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;

import java.util.Deque;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to the bucket queue of {@link BuildingResourcesModule}. */
@Mixin(value = BuildingResourcesModule.class, remap = false)
public interface BuildingResourcesModuleAccessor {

    /**
     * Returns the module's own deque, so edits change the buckets the module works through.
     */
    @Accessor("buckets")
    Deque<BuilderBucket> cc$buckets();
}
