package com.minecolonies.api.colony.workorders;

import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's IWorkOrder: a construction job (build, upgrade, repair, remove) of the colony.
public interface IWorkOrder {
    int getID();

    void setID(int id);

    Component getDisplayName();

    BlockPos getLocation();

    int getCurrentLevel();

    int getTargetLevel();

    WorkOrderType getWorkOrderType();

    String getStructurePack();

    String getStructurePath();

    RotationMirror getRotationMirror();

    Blueprint getBlueprint();

    void setBlueprint(Blueprint blueprint, Level level);

    boolean isClaimed();

    BlockPos getClaimedBy();

    void setClaimedBy(BlockPos builder);

    boolean canBuild(IBuilding building);

    /** Called when the builder finished it. */
    void onCompleted(IColony colony);
}
