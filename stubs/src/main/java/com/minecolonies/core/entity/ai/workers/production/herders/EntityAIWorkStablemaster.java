package com.minecolonies.core.entity.ai.workers.production.herders;

import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.modules.AnimalHerdingModule;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingStable;
import com.minecolonies.core.colony.jobs.JobStablemaster;
import com.minecolonies.core.entity.other.cavalry.CavalryHorseEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

// Stand-in for MineColonies's EntityAIWorkStablemaster: breeds horses, rounds up stray ones into the stable
// and converts tamed ones into cavalry mounts.
public class EntityAIWorkStablemaster extends AbstractEntityAIHerder<JobStablemaster, BuildingStable> {
    /** Horses the round-up still means to bring in. */
    protected List<AbstractHorse> wanderingHorses = new ArrayList<>();
    /** The horse being brought in now. */
    protected AbstractHorse horseToRetrieve;

    public EntityAIWorkStablemaster(final JobStablemaster job) {
        super(job);
        registerTargets(
            new AITarget(AIWorkerState.PICKUP, this::gatherMounts, 10),
            new AITarget(AIWorkerState.PREPARE, this::convertMount, 20));
    }

    @Override
    public Class<BuildingStable> getExpectedBuildingClass() {
        return BuildingStable.class;
    }

    @Override
    protected IAIState decideWhatToDo() {
        if (!findNearbyUnstabledHorses().isEmpty()) {
            return AIWorkerState.PICKUP;
        }
        if (canBreedChildren()) {
            return AIWorkerState.BREED_ANIMALS;
        }
        if (countCurrentMounts() < Math.max(0, building.getBuildingLevel() * 2)) {
            return AIWorkerState.PREPARE;
        }
        return AIWorkerState.START_WORKING;
    }

    @Override
    protected boolean canBreedChildren() {
        return super.canBreedChildren();
    }

    /** Cavalry mounts around the stable. */
    protected int countCurrentMounts() {
        return searchForAnimals(a -> a instanceof CavalryHorseEntity).size();
    }

    /** Horses around that are not inside the stable's area. */
    protected List<AbstractHorse> findNearbyUnstabledHorses() {
        final List<AbstractHorse> out = new ArrayList<>();
        final AnimalHerdingModule module = building == null ? null : building.getFirstModuleOccurance(AnimalHerdingModule.class);
        for (final Animal a : searchForAnimals(x -> x instanceof AbstractHorse && (module == null || module.isCompatible(x)))) {
            if (!building.isInBuilding(a.blockPosition())) {
                out.add((AbstractHorse) a);
            }
        }
        return out;
    }

    /** Leads stray horses into the stable, one at a time. */
    protected IAIState gatherMounts() {
        if (horseToRetrieve == null || !horseToRetrieve.isAlive()) {
            if (wanderingHorses.isEmpty()) {
                wanderingHorses = findNearbyUnstabledHorses();
            }
            if (wanderingHorses.isEmpty()) {
                return AIWorkerState.DECIDE;
            }
            horseToRetrieve = wanderingHorses.get(0);
        }
        if (!horseToRetrieve.isLeashed()) {
            if (!walkToSafePos(horseToRetrieve.blockPosition())) {
                return AIWorkerState.PICKUP;
            }
            horseToRetrieve.setLeashedTo(worker, true);
            return AIWorkerState.PICKUP;
        }
        if (!walkToBuilding()) {
            return AIWorkerState.PICKUP;
        }
        detachHorse(horseToRetrieve);
        final List<AbstractHorse> rest = new ArrayList<>(wanderingHorses);
        rest.remove(horseToRetrieve);
        wanderingHorses = rest;
        horseToRetrieve = null;
        incrementActionsDoneAndDecSaturation();
        return AIWorkerState.PICKUP;
    }

    /** Lets go of the horse's lead. */
    public void detachHorse(final AbstractHorse horse) {
        if (horse != null && horse.isLeashed() && worker.equals(horse.getLeashHolder())) {
            horse.dropLeash(true, false);
        }
    }

    /** Picks a tamed adult horse around the stable to become a cavalry mount. */
    protected IAIState convertMount() {
        final List<? extends Animal> candidates = searchForAnimals(a -> a instanceof AbstractHorse h
            && !(a instanceof CavalryHorseEntity) && h.isTamed() && !h.isBaby());
        if (candidates.isEmpty()) {
            return AIWorkerState.DECIDE;
        }
        final AbstractHorse horse = (AbstractHorse) candidates.get(0);
        if (!walkToSafePos(horse.blockPosition())) {
            return AIWorkerState.PREPARE;
        }
        CavalryHorseEntity.convert(horse);
        incrementActionsDoneAndDecSaturation();
        return AIWorkerState.DECIDE;
    }
}
