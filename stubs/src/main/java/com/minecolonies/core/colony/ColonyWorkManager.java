package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.managers.interfaces.IWorkManager;
import com.minecolonies.api.colony.workorders.IWorkOrder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for MineColonies's work manager: a colony's work orders by id (ids start at 1).
public class ColonyWorkManager implements IWorkManager {
    private final IColony colony;
    private final Map<Integer, IWorkOrder> workOrders = new LinkedHashMap<>();
    private int topId;

    public ColonyWorkManager(IColony colony) {
        this.colony = colony;
    }

    @Override
    public Map<Integer, IWorkOrder> getWorkOrders() {
        return Collections.unmodifiableMap(workOrders);
    }

    @Override
    public IWorkOrder getWorkOrder(int id) {
        return workOrders.get(id);
    }

    @Override
    public void addWorkOrder(IWorkOrder order, boolean readingFromNbt) {
        if (order.getID() == 0) {
            order.setID(++topId);
        } else {
            topId = Math.max(topId, order.getID());
        }
        workOrders.put(order.getID(), order);
        colony.markDirty();
    }

    @Override
    public void removeWorkOrder(int id) {
        if (workOrders.remove(id) != null) {
            colony.markDirty();
        }
    }
}
