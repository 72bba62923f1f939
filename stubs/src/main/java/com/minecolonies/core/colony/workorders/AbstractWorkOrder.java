/*
 * Keeps the order's fixed description from the constructor plus three changeable values: the id,
 * the blueprint and the claiming builder's position, where null means unclaimed. Here setBlueprint
 * ignores its level argument, onCompleted does nothing, and the id stays 0 until setID.
 */
package com.minecolonies.core.colony.workorders;

import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.workorders.IWorkOrder;
import com.minecolonies.api.colony.workorders.WorkOrderType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's AbstractWorkOrder: the state of a work order.
public abstract class AbstractWorkOrder implements IWorkOrder {
    private int id;
    private final String structurePack;
    private final String structurePath;
    private final String translationKey;
    private final WorkOrderType workOrderType;
    private final BlockPos location;
    private final RotationMirror rotationMirror;
    private final int currentLevel;
    private final int targetLevel;
    private Blueprint blueprint;
    private BlockPos claimedBy;

    protected AbstractWorkOrder(final String structurePack, final String structurePath, final String translationKey,
                                final WorkOrderType workOrderType, final BlockPos location, final RotationMirror rotationMirror,
                                final int currentLevel, final int targetLevel) {
        this.structurePack = structurePack;
        this.structurePath = structurePath;
        this.translationKey = translationKey;
        this.workOrderType = workOrderType;
        this.location = location;
        this.rotationMirror = rotationMirror;
        this.currentLevel = currentLevel;
        this.targetLevel = targetLevel;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public void setID(final int id) {
        this.id = id;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(translationKey);
    }

    public String getTranslationKey() {
        return translationKey;
    }

    @Override
    public BlockPos getLocation() {
        return location;
    }

    @Override
    public int getCurrentLevel() {
        return currentLevel;
    }

    @Override
    public int getTargetLevel() {
        return targetLevel;
    }

    @Override
    public WorkOrderType getWorkOrderType() {
        return workOrderType;
    }

    @Override
    public String getStructurePack() {
        return structurePack;
    }

    @Override
    public String getStructurePath() {
        return structurePath;
    }

    @Override
    public RotationMirror getRotationMirror() {
        return rotationMirror;
    }

    @Override
    public Blueprint getBlueprint() {
        return blueprint;
    }

    @Override
    public void setBlueprint(final Blueprint blueprint, final Level level) {
        this.blueprint = blueprint;
    }

    @Override
    public boolean isClaimed() {
        return claimedBy != null;
    }

    @Override
    public BlockPos getClaimedBy() {
        return claimedBy;
    }

    @Override
    public void setClaimedBy(final BlockPos builder) {
        this.claimedBy = builder;
    }

    @Override
    public void onCompleted(final IColony colony) {
    }
}
