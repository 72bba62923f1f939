/*
 * Gives AI classes that implement the quick-dump interface the first say in dumping the inventory,
 * before the basic AI's own dump logic runs.
 */
package com.albevo.mixin;

import com.albevo.ai.IQuickDump;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIBasic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractEntityAIBasic.class, remap = false)
public abstract class AbstractEntityAIBasicMixin {

    /** AIs implementing {@link IQuickDump} may replace the dump with a state
     *  of their own; other AIs are unaffected. */
    @Inject(method = "dumpInventory", at = @At("HEAD"), cancellable = true)
    private void cc$quickDump(CallbackInfoReturnable<IAIState> cir) {
        if (this instanceof IQuickDump quick) {
            IAIState next = quick.cc$quickDump();
            // A null answer means the AI declines, so the normal dump proceeds. Any non-null state
            // cancels the dump and becomes the next state.
            if (next != null) {
                cir.setReturnValue(next);
            }
        }
    }
}
