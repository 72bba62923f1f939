package com.minecolonies.core.entity.pathfinding.navigation;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's EntityNavigationUtils: walk helpers that answer true once the entity has arrived.
public final class EntityNavigationUtils {
    /** How close (blocks, horizontally) counts as being at a building. */
    public static final int BUILDING_REACH = 4;

    private EntityNavigationUtils() {
    }

    public static boolean walkToBuilding(final AbstractEntityCitizen entity, final IBuilding building) {
        if (building == null) {
            return false;
        }
        return walkToPos(entity, building.getPosition(), BUILDING_REACH, true);
    }

    /** True when the entity is within range of pos; otherwise starts (or keeps) walking there. */
    public static boolean walkToPos(final AbstractEntityCitizen entity, final BlockPos pos, final int range, final boolean safeDestination) {
        final BlockPos at = entity.blockPosition();
        final int dx = at.getX() - pos.getX();
        final int dz = at.getZ() - pos.getZ();
        final int dy = at.getY() - pos.getY();
        if (dx * dx + dz * dz <= range * range && Math.abs(dy) <= Math.max(range, 3)) {
            entity.getNavigation().stop();
            return true;
        }
        if (entity.getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            if (nav.isDone() || !pos.equals(nav.getSafeDestination())) {
                nav.walkToBlock(pos, 1.0);
            }
        } else {
            entity.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.0);
        }
        return false;
    }
}
