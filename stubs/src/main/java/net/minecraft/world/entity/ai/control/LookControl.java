package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

// Stand-in for Minecraft's LookControl: where a mob wants to look (the head turn itself is not simulated).
public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = true;
    }

    public void setLookAt(Vec3 pos) {
        setLookAt(pos.x, pos.y, pos.z);
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity);
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        setLookAt(x, y, z);
    }

    /**
     * Stays true after the first setLookAt, since nothing counts it down, unlike Minecraft's
     * cooldown that runs out after a few ticks.
     */
    public boolean isLookingAtTarget() {
        return lookAtCooldown;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }
}
