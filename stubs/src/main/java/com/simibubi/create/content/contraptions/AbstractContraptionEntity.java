package com.simibubi.create.content.contraptions;

import com.simibubi.create.AllEntityTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// Stand-in for Create's AbstractContraptionEntity: an entity carrying a contraption; entities riding on it
// are registered as colliding.
public class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;
    private final List<Entity> colliding = new ArrayList<>();

    public AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Host-side: an entity carrying {@code contraption}. */
    public AbstractContraptionEntity(Level level, Contraption contraption) {
        this(AllEntityTypes.CONTRAPTION, level);
        this.contraption = contraption;
    }

    public Contraption getContraption() {
        return contraption;
    }

    public void setContraption(Contraption contraption) {
        this.contraption = contraption;
    }

    /** Notes that {@code entity} stands on the contraption. */
    public void registerColliding(Entity entity) {
        if (!colliding.contains(entity)) colliding.add(entity);
    }

    public List<Entity> getCollidingEntities() {
        return List.copyOf(colliding);
    }
}
