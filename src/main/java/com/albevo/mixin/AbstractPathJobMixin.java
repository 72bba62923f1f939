/*
 * Makes MineColonies path searches treat every block inside a known lift shaft as impassable. Both
 * overloads of isPassable are checked before their own logic, and they answer false for shaft
 * positions.
 */
package com.albevo.mixin;

import com.albevo.lift.LiftShafts;
import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes positions inside lift shafts impassable for MineColonies path jobs.
 */
@Mixin(value = AbstractPathJob.class, remap = false)
public abstract class AbstractPathJobMixin {

    /**
     * This is the world the path job searches. Its dimension keys the shaft lookup, and a null
     * world skips the check so the job's normal answer stands.
     */
    @Shadow
    @Final
    private Level actualWorld;

    /**
     * Positions outside shafts fall through unchanged. Only a false answer is ever forced, never a
     * true one.
     */
    @Inject(method = "isPassable(IIIZLcom/minecolonies/core/entity/pathfinding/MNode;)Z", at = @At("HEAD"), cancellable = true)
    private void cc$notThroughShafts(int x, int y, int z, boolean head, MNode parent, CallbackInfoReturnable<Boolean> cir) {
        if (this.actualWorld != null && LiftShafts.inside(this.actualWorld.dimension(), x, y, z))
            cir.setReturnValue(false);
    }

    /**
     * Applies the same check to the block-state overload, whose parameters come in a different
     * order. Both overloads are covered, so neither route lets a path into a shaft.
     */
    @Inject(method = "isPassable(Lnet/minecraft/world/level/block/state/BlockState;IIILcom/minecolonies/core/entity/pathfinding/MNode;Z)Z", at = @At("HEAD"), cancellable = true)
    private void cc$notThroughShaftsState(BlockState state, int x, int y, int z, MNode parent, boolean head, CallbackInfoReturnable<Boolean> cir) {
        if (this.actualWorld != null && LiftShafts.inside(this.actualWorld.dimension(), x, y, z))
            cir.setReturnValue(false);
    }
}
