package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's Bee: an animal with a home hive position.
public class Bee extends Animal {
    private BlockPos hivePos;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    public BlockPos getHivePos() {
        return hivePos;
    }

    public boolean hasHive() {
        return hivePos != null;
    }

    /** Host-side: sets the bee's home hive. */
    public void setHivePos(BlockPos hivePos) {
        this.hivePos = hivePos;
    }
}
