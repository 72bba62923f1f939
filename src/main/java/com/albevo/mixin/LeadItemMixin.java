/*
 * Lets a lead used on a block that PackPosts recognises as a post tie the player's leashed mobs to
 * it, reusing LeadItem.bindPlayerMobs.
 */
package com.albevo.mixin;

import com.albevo.horse.PackPosts;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.LeadItem;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Using a lead on a pack post ties the player's leashed mobs to it, as on a fence.
 */
@Mixin(LeadItem.class)
public abstract class LeadItemMixin {

    @Inject(method = "useOn", at = @At("RETURN"), cancellable = true)
    private void cc$onPosts(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        // Acts only when the original useOn passed on the click and a player is present, so any
        // click the original handled keeps its own result.
        if (cir.getReturnValue() != InteractionResult.PASS || context.getPlayer() == null) {
            return;
        }
        if (PackPosts.isPost(context.getLevel().getBlockState(context.getClickedPos()))) {
            // Binding happens only on the server, while both sides report success so that the
            // client shows the use.
            if (!context.getLevel().isClientSide) {
                LeadItem.bindPlayerMobs(context.getPlayer(), context.getLevel(), context.getClickedPos());
            }
            cir.setReturnValue(InteractionResult.sidedSuccess(context.getLevel().isClientSide));
        }
    }
}
