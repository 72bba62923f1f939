package com.minecolonies.api.colony;

import com.minecolonies.core.colony.ColonyManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

import java.util.List;

// Stand-in for MineColonies's IColonyManager: every colony, found by level, id or position.
public interface IColonyManager {
    static IColonyManager getInstance() {
        return ColonyManager.getInstance();
    }

    List<IColony> getAllColonies();

    List<IColony> getColonies(Level level);

    @Nullable
    IColony getColonyByWorld(int id, Level level);

    @Nullable
    IColony getColonyByDimension(int id, ResourceKey<Level> dimension);

    /** The colony whose claim holds the position, or null. */
    @Nullable
    IColony getColonyByPosFromWorld(@Nullable Level level, BlockPos pos);

    @Nullable
    IColony getClosestColony(Level level, BlockPos pos);

    boolean isCoordinateInAnyColony(Level level, BlockPos pos);
}
