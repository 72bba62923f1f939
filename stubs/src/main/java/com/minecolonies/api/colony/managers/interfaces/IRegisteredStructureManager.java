package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.buildings.IBuilding;
import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

// Stand-in for MineColonies's IRegisteredStructureManager: a colony's buildings by hut position.
public interface IRegisteredStructureManager {
    /** An unmodifiable view of the buildings, by hut position. */
    Map<BlockPos, IBuilding> getBuildings();

    @Nullable
    IBuilding getBuilding(BlockPos pos);

    @Nullable
    <B extends IBuilding> B getBuilding(BlockPos pos, Class<B> type);

    /** Host-side: adds a building (its position is its key) and registers its request resolvers. */
    void addBuilding(IBuilding building);

    /** Host-side: removes the building at that position; returns it or null. */
    @Nullable
    IBuilding removeBuilding(BlockPos pos);
}
