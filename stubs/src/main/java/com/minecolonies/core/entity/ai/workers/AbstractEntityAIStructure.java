package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.api.util.Tuple;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuilderBucket;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.ai.workers.util.BuildingProgressStage;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

// Stand-in for MineColonies's AbstractEntityAIStructure: a worker that builds structures; fetches the
// current bucket of materials from its hut and walks to the construction site.
public abstract class AbstractEntityAIStructure<J extends AbstractJob<?, J>, B extends AbstractBuildingStructureBuilder> extends AbstractEntityAIInteract<J, B> {
    /** The standing spot chosen for working the current block; null until chosen. */
    protected BlockPos workFrom;

    protected AbstractEntityAIStructure(final J job) {
        super(job);
        registerTarget(new AITarget(AIWorkerState.PICK_UP, this::pickUpMaterial, 5));
    }

    /** Where the build is and in which phase. */
    public Tuple<BlockPos, BuildingProgressStage> getProgressPos() {
        return building == null ? null : building.getProgress();
    }

    /** The worker's place speed, from its dexterity. */
    public int getPlaceSpeedLevel() {
        return job.getCitizen() == null ? 0 : job.getCitizen().getCitizenSkillHandler().getLevel(Skill.Dexterity);
    }

    /** Takes the current bucket's materials from the hut into the inventory, and asks for what is missing. */
    public IAIState pickUpMaterial() {
        final BuilderBucket bucket = building == null ? null : building.getRequiredResources();
        if (bucket == null) {
            return AIWorkerState.START_BUILDING;
        }
        if (!walkToBuilding()) {
            return AIWorkerState.PICK_UP;
        }
        final BuildingResourcesModule module = building.getFirstModuleOccurance(BuildingResourcesModule.class);
        final IItemHandler hut = building.getItemHandlerCap();
        if (module != null && hut != null) {
            for (final Map.Entry<String, Integer> e : bucket.getResourceMap().entrySet()) {
                final BuildingBuilderResource res = module.getResourceFromIdentifier(e.getKey());
                if (res == null) {
                    continue;
                }
                int left = e.getValue() - countIn(worker.getInventoryCitizen(), res.getItemStack());
                for (int i = 0; i < hut.getSlots() && left > 0; i++) {
                    final ItemStack s = hut.getStackInSlot(i);
                    if (!s.isEmpty() && ItemStackUtils.compareItemStacksIgnoreStackSize(s, res.getItemStack(), true, true)) {
                        final ItemStack taken = hut.extractItem(i, Math.min(left, s.getCount()), false);
                        final ItemStack rest = ItemHandlerHelper.insertItemStacked(worker.getInventoryCitizen(), taken, false);
                        left -= taken.getCount() - rest.getCount();
                        if (!rest.isEmpty()) {
                            hut.insertItem(i, rest, false);
                            break;
                        }
                    }
                }
            }
        }
        building.checkOrRequestBucket(building.getRequiredResources(), job.getCitizen());
        return AIWorkerState.START_BUILDING;
    }

    /** Walks to a spot next to the block to work; true once there. */
    protected boolean walkToConstructionSite(final BlockPos currentBlock) {
        if (workFrom == null) {
            workFrom = currentBlock;
        }
        if (walkToSafePos(workFrom)) {
            workFrom = null;
            return true;
        }
        return false;
    }
}
