/*
 * Exposes an AbstractHorse's private inventory container and lets callers run the horse's
 * inventory creation method directly.
 */
package com.albevo.mixin;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Access to the inventory internals of {@link AbstractHorse}. */
@Mixin(value = AbstractHorse.class, remap = false)
public interface AbstractHorseAccessor {

    /**
     * Returns the field's own container, so changes made through it act on the horse's inventory.
     */
    @Accessor("inventory")
    SimpleContainer cc$inventory();

    /** Calls the horse's own inventory creation. */
    @Invoker("createInventory")
    void cc$createInventory();
}
