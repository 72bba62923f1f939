package com.ldtteam.structurize.placement.structure;

// Stand-in for Structurize's AbstractStructureHandler: holds the world, the anchor and the already
// rotated blueprint; local position p lies at anchor - primaryOffset + p in the world.

import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class AbstractStructureHandler implements IStructureHandler {
    private final Level world;
    private final BlockPos worldPos;
    private final Blueprint blueprint;
    private final RotationMirror rotationMirror;

    public AbstractStructureHandler(final Level world, final BlockPos worldPos, final Blueprint blueprint,
                                    final RotationMirror rotationMirror) {
        this.world = world;
        this.worldPos = worldPos;
        this.blueprint = blueprint;
        this.rotationMirror = rotationMirror;
    }

    @Override
    public Blueprint getBluePrint() {
        return blueprint;
    }

    @Override
    public Level getWorld() {
        return world;
    }

    public BlockPos getWorldPos() {
        return worldPos;
    }

    @Override
    public RotationMirror getRotationMirror() {
        return rotationMirror;
    }

    @Override
    public BlockPos getProgressPosInWorld(final BlockPos localPos) {
        return worldPos.subtract(blueprint.getPrimaryBlockOffset()).offset(localPos);
    }
}
