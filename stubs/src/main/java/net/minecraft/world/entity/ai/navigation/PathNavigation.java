package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

// Stand-in for Minecraft's PathNavigation: a mob's current path and speed. No path search or walking happens
// here: moveTo records a one-node path to the target, which stays until stop() (or the host) ends it.
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always gives a one-node path straight to the target and ignores accuracy; Minecraft's can
     * return null when no path is found.
     */
    public Path createPath(BlockPos target, int accuracy) {
        return new Path(List.of(new Node(target.getX(), target.getY(), target.getZ())), target, true);
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        return true;
    }

    public Path getPath() {
        return path;
    }

    public BlockPos getTargetPos() {
        return path == null ? null : path.getTarget();
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    /**
     * Always false here; Minecraft's reports whether the mob has stopped making progress along its
     * path.
     */
    public boolean isStuck() {
        return false;
    }

    public void stop() {
        path = null;
    }

    /** One navigation tick; walking is not simulated. */
    public void tick() {
    }
}
