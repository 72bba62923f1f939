/*
 * Replaces the first call to the building's required-resources lookup inside pickUpMaterial, so
 * the builder AI may receive the current bucket merged with the next one.
 */
package com.albevo.mixin;

import com.albevo.Config;
import com.albevo.coop.BucketMerge;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructure;
import com.minecolonies.core.entity.ai.workers.builder.EntityAIStructureBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets builders pick up the materials of the next bucket together with the
 * current one, when enabled in the config.
 *
 * @see BucketMerge
 */
@Mixin(value = AbstractEntityAIStructure.class, remap = false)
public abstract class AbstractEntityAIStructureMixin {

    @Redirect(method = "pickUpMaterial", at = @At(value = "INVOKE", target = "Lcom/minecolonies/core/colony/buildings/AbstractBuildingStructureBuilder;getRequiredResources()Lcom/minecolonies/core/colony/buildings/utils/BuilderBucket;", ordinal = 0))
    private BuilderBucket cc$pickUpNextBucketToo(AbstractBuildingStructureBuilder building) {
        // The real lookup always runs once, so the unchanged bucket is at hand for every case that
        // does not merge.
        BuilderBucket current = building.getRequiredResources();
        // The cast to Object lets the instanceof check compile against the mixin class. Only the
        // builder AI with the carry-more config on merges; every other structure AI gets the
        // current bucket.
        if ((Object) this instanceof EntityAIStructureBuilder && Config.AI_BUILDER_CARRY_MORE.get()) {
            return BucketMerge.withNext(current, building.getNextBucket());
        }

        return current;
    }
}
