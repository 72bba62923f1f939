package com.minecolonies.api.entity.other;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's AbstractFastMinecoloniesEntity: the base of the colony's mobs.
public abstract class AbstractFastMinecoloniesEntity extends PathfinderMob {
    protected AbstractFastMinecoloniesEntity(final EntityType<? extends PathfinderMob> type, final Level level) {
        super(type, level);
    }
}
