/*
 * Targets level 0 for a removal, else the current level plus one; any builder hut with an assigned
 * citizen may take it.
 */
package com.minecolonies.core.colony.workorders;

import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's WorkOrderDecoration: building a decoration (any blueprint that is not a hut).
public class WorkOrderDecoration extends AbstractWorkOrder {
    protected WorkOrderDecoration(final String pack, final String path, final String name, final WorkOrderType type,
                                  final BlockPos location, final RotationMirror rotationMirror, final int currentLevel, final int targetLevel) {
        super(pack, path, name, type, location, rotationMirror, currentLevel, targetLevel);
    }

    public static WorkOrderDecoration create(final WorkOrderType type, final String pack, final String path, final String name,
                                             final BlockPos location, final RotationMirror rotationMirror, final int currentLevel) {
        return new WorkOrderDecoration(pack, path, name, type, location, rotationMirror, currentLevel,
            type == WorkOrderType.REMOVE ? 0 : currentLevel + 1);
    }

    /** Any builder with a worker can build decorations. */
    @Override
    public boolean canBuild(final IBuilding building) {
        return building instanceof BuildingBuilder && !building.getAllAssignedCitizen().isEmpty();
    }
}
