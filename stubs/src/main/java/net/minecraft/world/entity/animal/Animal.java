/*
 * Minecraft keeps age in AgeableMob, Animal's parent; here Animal holds it itself.
 */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

// Stand-in for Minecraft's Animal: a mob with an age (negative while a baby) and a love timer for breeding.
public class Animal extends PathfinderMob {
    private int age;
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    public void setBaby(boolean baby) {
        setAge(baby ? -24000 : 0);
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void setInLoveTime(int ticks) {
        this.inLove = ticks;
    }

    public void resetLove() {
        this.inLove = 0;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions d = super.getDimensions(pose);
        return isBaby() ? d.scale(0.5F) : d;
    }
}
