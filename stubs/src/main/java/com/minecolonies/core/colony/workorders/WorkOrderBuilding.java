package com.minecolonies.core.colony.workorders;

import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's WorkOrderBuilding: building, upgrading, repairing or removing a hut.
public class WorkOrderBuilding extends AbstractWorkOrder {
    /** How far (blocks) a builder below MAX_LEVEL_ANY_RANGE reaches. */
    public static final int MAX_DISTANCE = 100;
    /** Builder level from which any distance is fine. */
    public static final int MAX_LEVEL_ANY_RANGE = 3;

    protected WorkOrderBuilding(final String pack, final String path, final String name, final WorkOrderType type,
                                final BlockPos location, final RotationMirror rotationMirror, final int currentLevel, final int targetLevel) {
        super(pack, path, name, type, location, rotationMirror, currentLevel, targetLevel);
    }

    /** The order for changing the given building with the given type. */
    public static WorkOrderBuilding create(final WorkOrderType type, final IBuilding building) {
        final int current = building.getBuildingLevel();
        final int target = switch (type) {
            case BUILD, UPGRADE -> current + 1;
            case REPAIR -> current;
            case REMOVE -> 0;
        };
        return new WorkOrderBuilding(building.getStructurePack(), building.getBlueprintPath(), building.getBuildingDisplayName(),
            type, building.getPosition(), building.getRotationMirror(), current, target);
    }

    /** Whether the builder hut may take this order. */
    public boolean canBuild(final IBuilding building) {
        if (!canBuildIgnoringDistance(building, building.getPosition(), building.getBuildingLevel())) {
            return false;
        }
        return building.getBuildingLevel() >= MAX_LEVEL_ANY_RANGE
            || building.getPosition().distSqr(getLocation()) <= (double) MAX_DISTANCE * MAX_DISTANCE;
    }

    /** Everything but the distance: a builder of high enough level (or a builder hut's own first build). */
    public boolean canBuildIgnoringDistance(final IBuilding building, final BlockPos builderPos, final int builderLevel) {
        if (!(building instanceof BuildingBuilder)) {
            return false;
        }
        if (builderPos.equals(getLocation()) && getTargetLevel() <= 1) {
            return true;
        }
        return builderLevel >= getTargetLevel() || builderLevel >= building.getMaxBuildingLevel();
    }

    /** Whether no worked builder of the colony is in reach of this order. */
    public boolean tooFarFromAnyBuilder(final IColony colony, final int level) {
        for (final IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingBuilder && !b.getAllAssignedCitizen().isEmpty()
                && (b.getBuildingLevel() >= MAX_LEVEL_ANY_RANGE
                    || b.getPosition().distSqr(getLocation()) <= (double) MAX_DISTANCE * MAX_DISTANCE)
                && b.getBuildingLevel() >= Math.min(level, b.getMaxBuildingLevel())) {
                return false;
            }
        }
        return true;
    }

    /** The hut gets its new level. */
    @Override
    public void onCompleted(final IColony colony) {
        final IBuilding building = colony.getServerBuildingManager().getBuilding(getLocation());
        if (building != null) {
            building.onUpgradeComplete(getBlueprint(), getTargetLevel());
        }
    }
}
