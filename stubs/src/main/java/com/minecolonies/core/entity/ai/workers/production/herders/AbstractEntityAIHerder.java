package com.minecolonies.core.entity.ai.workers.production.herders;

import com.minecolonies.api.entity.ai.statemachine.AITarget;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.AnimalHerdingModule;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIInteract;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.AABB;

// Stand-in for MineColonies's AbstractEntityAIHerder: finds the building's animals and breeds them.
public abstract class AbstractEntityAIHerder<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractEntityAIInteract<J, B> {
    /** How far around the hut animals are looked for. */
    protected static final int SEARCH_RANGE = 16;

    protected AbstractEntityAIHerder(final J job) {
        super(job);
        registerTargets(
            new AITarget(AIWorkerState.IDLE, () -> AIWorkerState.START_WORKING, 1),
            new AITarget(AIWorkerState.START_WORKING, this::startWorkingAtOwnBuilding, 20),
            new AITarget(AIWorkerState.DECIDE, this::decideWhatToDo, 20),
            new AITarget(AIWorkerState.BREED_ANIMALS, this::breedAnimals, 20));
    }

    protected IAIState startWorkingAtOwnBuilding() {
        return walkToBuilding() ? AIWorkerState.DECIDE : AIWorkerState.START_WORKING;
    }

    protected IAIState decideWhatToDo() {
        return canBreedChildren() ? AIWorkerState.BREED_ANIMALS : AIWorkerState.START_WORKING;
    }

    /** Whether breeding is on and there is room for more animals. */
    protected boolean canBreedChildren() {
        return building != null && building.getSetting(AbstractBuilding.BREEDING).getValue()
            && searchForAnimals(a -> true).size() < getMaxAnimalMultiplier() * Math.max(1, building.getBuildingLevel());
    }

    protected int getMaxAnimalMultiplier() {
        return 2;
    }

    /** The living animals around the hut that pass the filter. */
    public List<? extends Animal> searchForAnimals(final Predicate<Animal> predicate) {
        if (building == null || world == null) {
            return new ArrayList<>();
        }
        final BlockPos a = building.getCorners().getA();
        final BlockPos b = building.getCorners().getB();
        final AABB area = new AABB(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
            Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1).inflate(SEARCH_RANGE);
        return new ArrayList<>(world.getEntitiesOfClass(Animal.class, area, an -> an.isAlive() && predicate.test(an)));
    }

    /** Adult, not in love, and ready to breed. */
    public boolean isBreedAble(final Animal animal) {
        return animal != null && animal.isAlive() && !animal.isBaby() && !animal.isInLove() && animal.getAge() == 0;
    }

    /** Puts both in love mode (the game's animal logic makes the baby). */
    protected void breed(final Animal first, final Animal second) {
        // This stub puts both animals in love directly without using any breeding items, unlike
        // MineColonies herders, which feed their animals breeding items from their inventory.
        first.setInLoveTime(600);
        second.setInLoveTime(600);
    }

    /** Walks to two breedable animals of the building and breeds them. */
    protected IAIState breedAnimals() {
        final AnimalHerdingModule module = building == null ? null : building.getFirstModuleOccurance(AnimalHerdingModule.class);
        final List<Animal> ready = new ArrayList<>();
        for (final Animal animal : searchForAnimals(module == null ? x -> true : module::isCompatible)) {
            if (isBreedAble(animal)) {
                ready.add(animal);
            }
        }
        if (ready.size() < 2) {
            return AIWorkerState.DECIDE;
        }
        if (!walkToSafePos(ready.get(0).blockPosition())) {
            return AIWorkerState.BREED_ANIMALS;
        }
        breed(ready.get(0), ready.get(1));
        incrementActionsDoneAndDecSaturation();
        return AIWorkerState.DECIDE;
    }
}
