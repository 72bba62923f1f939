package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

// Stand-in for Minecraft's LeashFenceKnotEntity: the knot on a fence post that leashed mobs are tied to.
public class LeashFenceKnotEntity extends Entity {
    private BlockPos pos = BlockPos.ZERO;

    public LeashFenceKnotEntity(EntityType<? extends LeashFenceKnotEntity> type, Level level) {
        super(type, level);
    }

    public LeashFenceKnotEntity(Level level, BlockPos pos) {
        this(EntityType.LEASH_KNOT, level);
        this.pos = pos.immutable();
        setPos(pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5);
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The knot at pos, or a new one added to the level. */
    public static LeashFenceKnotEntity getOrCreateKnot(Level level, BlockPos pos) {
        for (LeashFenceKnotEntity k : level.getEntitiesOfClass(LeashFenceKnotEntity.class, new AABB(pos))) {
            if (k.getPos().equals(pos)) return k;
        }
        LeashFenceKnotEntity knot = new LeashFenceKnotEntity(level, pos);
        level.addFreshEntity(knot);
        return knot;
    }

    /** Plays the knot's placing sound; nothing to do here. */
    public void playPlacementSound() {
    }
}
