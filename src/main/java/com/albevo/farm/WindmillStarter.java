/*
 * Starts a level-1 windmill: when the bearing at the given position is not running it is told to
 * assemble its sails. A bearing that already runs, or a position without a windmill bearing, costs
 * one block entity lookup and nothing else, so drivers call this on every step. The variant with a
 * rotation/mirror first sets the bearing's turning direction, reversed in a mirrored building,
 * so the drive behind it turns the same way as in the unmirrored blueprint.
 */
package com.albevo.farm;

import com.ldtteam.structurize.api.RotationMirror;
import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Assembles a windmill bearing's sails when it is not running yet. */
public final class WindmillStarter {

    private WindmillStarter() {}

    /** Assembles an unmirrored windmill; true when the bearing runs afterwards. */
    public static boolean assemble(ServerLevel level, BlockPos bearing) {
        return assemble(level, bearing, RotationMirror.NONE);
    }

    /** Assembles the windmill of a building placed with {@code rotationMirror}. */
    public static boolean assemble(ServerLevel level, BlockPos bearing, RotationMirror rotationMirror) {
        if (!(level.getBlockEntity(bearing) instanceof WindmillBearingBlockEntity be)) return false;
        if (be.isRunning()) return true;
        // The direction option is 0 (clockwise) or 1; a mirrored building needs the other one.
        ScrollValueBehaviour direction = BlockEntityBehaviour.get(be, ScrollValueBehaviour.TYPE);
        int wanted = rotationMirror.isMirrored() ? 1 : 0;
        if (direction != null && direction.getValue() != wanted) direction.setValue(wanted);
        // Without sails in front of it the assembly finds nothing and the bearing stays idle;
        // the next call tries again.
        be.assemble();
        return be.isRunning();
    }
}
