package com.minecolonies.core.entity.other.cavalry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.Level;

// Stand-in for MineColonies's CavalryHorseEntity: a horse trained as a guard's mount.
public class CavalryHorseEntity extends Horse {
    public CavalryHorseEntity(final EntityType<? extends Horse> type, final Level level) {
        super(type, level);
    }

    /** Replaces a horse with a cavalry mount at the same place, tamed like it. */
    public static CavalryHorseEntity convert(final AbstractHorse horse) {
        final Level level = horse.level();
        final CavalryHorseEntity mount = new CavalryHorseEntity(EntityType.HORSE, level);
        mount.moveTo(horse.getX(), horse.getY(), horse.getZ(), horse.getYRot(), horse.getXRot());
        mount.setTamed(horse.isTamed());
        mount.setOwnerUUID(horse.getOwnerUUID());
        horse.discard();
        level.addFreshEntity(mount);
        return mount;
    }
}
