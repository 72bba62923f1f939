package com.albevo.mixin.quark;

import com.minecolonies.api.inventory.container.ContainerRack;

import org.spongepowered.asm.mixin.Mixin;
import org.violetmoon.quark.api.IQuarkButtonAllowed;

/**
 * Declares MineColonies' {@code ContainerRack} menu as an {@link IQuarkButtonAllowed}
 * for Quark.
 */
@Mixin(value = ContainerRack.class, remap = false)
public abstract class ContainerRackQuarkMixin implements IQuarkButtonAllowed {
}
