/*
 * Holds a claimed work order and a build position with its stage. Setting a work order claims it
 * with the building's position, releases the old one when given null, and clears progress.
 * Resource calls go to the first BuildingResourcesModule and do nothing, or return null, without
 * one.
 */
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.workorders.IWorkOrder;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's AbstractBuildingStructureBuilder: a hut whose worker builds structures; holds
// the work order, the build progress and (through its resources module) the needed materials.
public abstract class AbstractBuildingStructureBuilder extends AbstractBuilding {
    private IWorkOrder workOrder;
    private Tuple<BlockPos, BuildingProgressStage> progress;

    protected AbstractBuildingStructureBuilder(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    public IWorkOrder getWorkOrder() {
        return workOrder;
    }

    public boolean hasWorkOrder() {
        return workOrder != null;
    }

    /** Claims (or, with null, drops) the work order. */
    public void setWorkOrder(final IWorkOrder workOrder) {
        if (this.workOrder != null && workOrder == null) {
            this.workOrder.setClaimedBy(null);
        }
        this.workOrder = workOrder;
        if (workOrder != null) {
            workOrder.setClaimedBy(getPosition());
        }
        progress = null;
        markDirty();
    }

    /** Where the build is and in which phase; null before it starts. */
    public Tuple<BlockPos, BuildingProgressStage> getProgress() {
        return progress;
    }

    public void setProgressPos(final BlockPos pos, final BuildingProgressStage stage) {
        this.progress = pos == null && stage == null ? null : new Tuple<>(pos, stage);
        markDirty();
    }

    private BuildingResourcesModule resources() {
        return getFirstModuleOccurance(BuildingResourcesModule.class);
    }

    public BuilderBucket getRequiredResources() {
        final BuildingResourcesModule module = resources();
        return module == null ? null : module.getRequiredResources();
    }

    public BuilderBucket getNextBucket() {
        final BuildingResourcesModule module = resources();
        return module == null ? null : module.getNextBucket();
    }

    public void checkOrRequestBucket(final BuilderBucket bucket, final ICitizenData worker) {
        final BuildingResourcesModule module = resources();
        if (module != null) {
            module.checkOrRequestBucket(bucket, worker);
        }
    }

    public void reduceNeededResource(final ItemStack stack, final int count) {
        final BuildingResourcesModule module = resources();
        if (module != null) {
            module.reduceNeededResource(stack, count);
        }
    }

    /** Needs materials for the current work order. */
    public void addNeededResource(final ItemStack stack, final int count) {
        final BuildingResourcesModule module = resources();
        if (module != null) {
            module.addNeededResource(stack, count);
        }
    }
}
