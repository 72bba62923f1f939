package com.minecolonies.core.entity.ai.workers.crafting;

import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import net.neoforged.neoforge.items.ItemHandlerHelper;

// Stand-in for MineColonies's AbstractEntityAICrafting: the base of workers that also craft.
// A craft takes getRequiredProgressForMakingRawMaterial() hits of craft(); completeCraft() then
// puts the recipe's output into the worker's inventory (ingredients are the host's to supply).
public abstract class AbstractEntityAICrafting<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractEntityAIInteract<J, B> {
    /** The recipe being crafted; null while there is nothing to craft. */
    protected IRecipeStorage currentRecipeStorage;
    /** Hits done on the current craft. */
    protected int progress;

    protected AbstractEntityAICrafting(final J job) {
        super(job);
        registerTargets(new AITarget(AIWorkerState.CRAFT, this::craft, 5));
    }

    /** How many hits one craft takes. */
    protected int getRequiredProgressForMakingRawMaterial() {
        return 10;
    }

    /** One hit on the current recipe; the last hit completes the craft. */
    protected IAIState craft() {
        if (currentRecipeStorage == null) {
            return AIWorkerState.START_WORKING;
        }
        if (++progress < getRequiredProgressForMakingRawMaterial()) {
            return AIWorkerState.CRAFT;
        }
        completeCraft();
        return AIWorkerState.START_WORKING;
    }

    /** Hands out the finished craft's output; the next craft starts from no hits. */
    protected void completeCraft() {
        if (worker != null) {
            ItemHandlerHelper.insertItem(worker.getInventoryCitizen(), currentRecipeStorage.getPrimaryOutput().copy(), false);
        }
        incrementActionsDone();
        progress = 0;
    }
}
