package net.minecraft.world.entity;

// Stand-in for Minecraft's Pose: an entity's body pose.
public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING, SITTING
}
