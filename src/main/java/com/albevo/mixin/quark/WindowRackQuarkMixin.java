package com.albevo.mixin.quark;

import com.minecolonies.core.client.gui.containers.WindowRack;

import org.spongepowered.asm.mixin.Mixin;
import org.violetmoon.quark.api.IQuarkButtonAllowed;

/**
 * Screen-side counterpart of {@link ContainerRackQuarkMixin}: declares the rack screen
 * as an {@code IQuarkButtonAllowed} too.
 */
@Mixin(value = WindowRack.class, remap = false)
public abstract class WindowRackQuarkMixin implements IQuarkButtonAllowed {
}
