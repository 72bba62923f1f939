/*
 * Reads the work order from the hut, giving null without a hut.
 */
package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.api.colony.workorders.IWorkOrder;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.jobs.AbstractJob;

// Stand-in for MineColonies's AbstractEntityAIStructureWithWorkOrder: a structure worker driven by a colony work order.
public abstract class AbstractEntityAIStructureWithWorkOrder<J extends AbstractJob<?, J>, B extends AbstractBuildingStructureBuilder>
    extends AbstractEntityAIStructure<J, B> {
    protected AbstractEntityAIStructureWithWorkOrder(final J job) {
        super(job);
    }

    protected IWorkOrder getWorkOrder() {
        return building == null ? null : building.getWorkOrder();
    }
}
