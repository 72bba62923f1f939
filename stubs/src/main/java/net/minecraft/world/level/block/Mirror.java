package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

// Stand-in for Minecraft's Mirror: LEFT_RIGHT flips along z (north and south swap), FRONT_BACK flips along x
// (east and west swap).
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && d.getAxis() == Direction.Axis.X) return d.getOpposite();
        if (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) return d.getOpposite();
        return d;
    }

    /** The rotation equivalent to mirroring a thing that faces d: a half turn when d is flipped, else none. */
    public Rotation getRotation(Direction d) {
        return mirror(d) != d ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

}
