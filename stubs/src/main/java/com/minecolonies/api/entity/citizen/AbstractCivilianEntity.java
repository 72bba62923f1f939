package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's AbstractCivilianEntity: civilians refuse to mount horses and boats on their own.
public abstract class AbstractCivilianEntity extends AbstractFastMinecoloniesEntity {
    protected AbstractCivilianEntity(final EntityType<? extends PathfinderMob> type, final Level level) {
        super(type, level);
    }

    @Override
    public boolean startRiding(final Entity entity, final boolean force) {
        // Civilians do not ride animals or boats unless something lets them (the mod's mixin does).
        if (entity instanceof AbstractHorse || entity instanceof Boat) {
            return false;
        }
        return super.startRiding(entity, force);
    }
}
