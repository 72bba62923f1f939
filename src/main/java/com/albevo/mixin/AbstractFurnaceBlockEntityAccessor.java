/*
 * Exposes a furnace's private fuel and cooking counters, so other code can read its burn and smelt
 * state and can set the remaining burn time and the cooking progress.
 */
package com.albevo.mixin;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to a furnace's burn time and cooking progress fields. */
@Mixin(value = AbstractFurnaceBlockEntity.class, remap = false)
public interface AbstractFurnaceBlockEntityAccessor {

    @Accessor("litTime")
    int cc$getLitTime();

    /**
     * Writes the field directly; no other furnace state is changed by this call.
     */
    @Accessor("litTime")
    void cc$setLitTime(int litTime);

    @Accessor("litDuration")
    int cc$getLitDuration();

    @Accessor("cookingProgress")
    int cc$getCookingProgress();

    @Accessor("cookingProgress")
    void cc$setCookingProgress(int cookingProgress);

    @Accessor("cookingTotalTime")
    int cc$getCookingTotalTime();
}
