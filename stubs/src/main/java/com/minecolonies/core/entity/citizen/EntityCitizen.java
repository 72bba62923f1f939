package com.minecolonies.core.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.ai.statemachine.states.CitizenAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickRateStateMachine;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.ai.workers.AbstractAISkeleton;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's EntityCitizen: the citizen entity. Each tick: moves along its path, runs the
// citizen state machine (work or sleep) and, while working, the job's worker AI. A delay set on the
// citizen AI pauses both.
public class EntityCitizen extends AbstractEntityCitizen {
    /** The citizen entity type (a person's size), used when no type is passed, as the game always has one. */
    public static final EntityType<EntityCitizen> CITIZEN =
        EntityType.Builder.<EntityCitizen>of(EntityCitizen::new, net.minecraft.world.entity.MobCategory.CREATURE)
            .sized(0.6F, 1.8F).build("citizen");

    public EntityCitizen(final EntityType<? extends PathfinderMob> type, final Level level) {
        super(type != null ? type : CITIZEN, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (getNavigation() instanceof MinecoloniesAdvancedPathNavigate nav) {
            nav.tick();
        }
        final TickRateStateMachine citizenAI = getCitizenAI();
        if (citizenAI.getCurrentDelay() > 0) {
            citizenAI.tick();
            return;
        }
        final ICitizenData data = getCitizenData();
        final IJob<?> job = data == null ? null : data.getJob();
        citizenAI.setState(isSleeping() ? CitizenAIState.SLEEP : job != null ? CitizenAIState.WORK : CitizenAIState.IDLE);
        if (citizenAI.getState() == CitizenAIState.WORK && job.getWorkerAI() instanceof AbstractAISkeleton<?> ai) {
            ai.tick();
        }
    }
}
