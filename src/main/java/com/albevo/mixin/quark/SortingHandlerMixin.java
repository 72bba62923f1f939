/*
 * Joins Quark's sort button to MineColonies' racks: a sort the player asks for while a rack is
 * open goes to QuarkRackSort, which sorts the rack's own slots, instead of to Quark, which knows
 * nothing of racks.
 */
package com.albevo.mixin.quark;

import com.albevo.compat.QuarkRackSort;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.violetmoon.quark.base.handler.SortingHandler;

/** Rack sorting through Quark's sort. */
@Mixin(value = SortingHandler.class, remap = false)
public abstract class SortingHandlerMixin {

    @Inject(method = "sortInventory", at = @At("HEAD"), cancellable = true)
    private static void cc$sortRack(final Player player, final boolean forcePlayer, final CallbackInfo ci) {
        if (!forcePlayer && QuarkRackSort.sort(player)) {
            ci.cancel();
        }
    }
}
