package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.workorders.IWorkOrder;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

// Stand-in for MineColonies's IWorkManager: a colony's work orders by id.
public interface IWorkManager {
    /** An unmodifiable view of the work orders by id. */
    Map<Integer, IWorkOrder> getWorkOrders();

    @Nullable
    IWorkOrder getWorkOrder(int id);

    /** Gives the order the next id (when it has none) and stores it. */
    void addWorkOrder(IWorkOrder order, boolean readingFromNbt);

    void removeWorkOrder(int id);
}
