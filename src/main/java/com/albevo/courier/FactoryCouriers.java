/*
 * Keeps static state, keyed by colony ID, that all couriers and factories on the server share. It
 * holds the office found on duty, cached once per game tick, and the set of factory positions
 * awaiting a pickup. Factories add themselves through requestPickup, and couriers read and remove
 * entries from the live set that waitingForPickup returns. clear empties both maps.
 */
package com.albevo.courier;

import com.albevo.building.BuildingFactoryCourier;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Per-colony knowledge shared by couriers and factories: which building
 * is the office (cached per world tick), and which factories have output
 * waiting for a pickup.
 */
public final class FactoryCouriers {

    /** colony → {gameTime, office position or null}. */
    private static final Map<Integer, Object[]> OFFICE = new HashMap<>();

    /** colony → factories waiting for a pickup. */
    private static final Map<Integer, Set<BlockPos>> WANT_PICKUP = new HashMap<>();

    private FactoryCouriers() {}

    /** The colony's on-duty office, or null. */
    @Nullable
    public static BuildingFactoryCourier office(IColony colony) {
        long now = colony.getWorld().getGameTime();
        Object[] cached = OFFICE.get(colony.getID());
        // A cache hit in the same game tick still checks that the cached position holds a courier
        // office, so a removed building yields null. onDuty is not checked again until the next
        // tick.
        if (cached != null && (Long) cached[0] == now) {
            return cached[1] == null ? null
                    : colony.getServerBuildingManager().getBuilding((BlockPos) cached[1]) instanceof BuildingFactoryCourier o
                    ? o : null;
        }
        BuildingFactoryCourier found = null;
        // The first on-duty office in the building manager's iteration order wins. A null result
        // is cached too, so a colony without an office is scanned at most once per tick.
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingFactoryCourier o && o.onDuty()) {
                found = o;
                break;
            }
        }
        OFFICE.put(colony.getID(), new Object[]{now, found == null ? null : found.getPosition()});
        return found;
    }

    public static boolean onDuty(IColony colony) {
        return office(colony) != null;
    }

    public static void requestPickup(IBuilding factory) {
        IColony colony = factory.getColony();
        if (onDuty(colony)) {
            // Because this is a set, repeated requests from one factory add a single entry.
            WANT_PICKUP.computeIfAbsent(colony.getID(), k -> new HashSet<>()).add(factory.getPosition());
        } else {
            // No office on duty: fall back to a MineColonies pickup request.
            factory.createPickupRequest(64, false);
        }
    }

    public static Set<BlockPos> waitingForPickup(IColony colony) {
        return WANT_PICKUP.computeIfAbsent(colony.getID(), k -> new HashSet<>());
    }

    public static void clear() {
        OFFICE.clear();
        WANT_PICKUP.clear();
    }
}
