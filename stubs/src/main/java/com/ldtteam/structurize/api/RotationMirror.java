package com.ldtteam.structurize.api;

// Stand-in for Structurize's RotationMirror: the 8 turn/mirror combinations of a placed structure.
// A position is first mirrored (x -> -x, Mirror.FRONT_BACK), then turned clockwise about the Y axis,
// the same order the game uses for structure templates.

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public enum RotationMirror {
    NONE(0, false),
    R90(1, false),
    R180(2, false),
    R270(3, false),
    MIR_NONE(0, true),
    MIR_R90(1, true),
    MIR_R180(2, true),
    MIR_R270(3, true);

    private final int turns;
    private final boolean mirrored;

    RotationMirror(final int turns, final boolean mirrored) {
        this.turns = turns;
        this.mirrored = mirrored;
    }

    private static RotationMirror of(final int turns, final boolean mirrored) {
        return values()[Math.floorMod(turns, 4) + (mirrored ? 4 : 0)];
    }

    /** LEFT_RIGHT (z -> -z) equals FRONT_BACK followed by a half turn. */
    public static RotationMirror of(final Rotation rotation, final Mirror mirror) {
        final int t = turnsOf(rotation);
        if (mirror == Mirror.LEFT_RIGHT) {
            return of(t + 2, true);
        }
        return of(t, mirror == Mirror.FRONT_BACK);
    }

    private static int turnsOf(final Rotation rotation) {
        if (rotation == Rotation.CLOCKWISE_90) return 1;
        if (rotation == Rotation.CLOCKWISE_180) return 2;
        if (rotation == Rotation.COUNTERCLOCKWISE_90) return 3;
        return 0;
    }

    public Rotation rotation() {
        return switch (turns) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public Mirror mirror() {
        return mirrored ? Mirror.FRONT_BACK : Mirror.NONE;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /** This transform followed by {@code then}. */
    public RotationMirror compose(final RotationMirror then) {
        // A mirror after a turn t equals the mirror first and a turn of -t.
        return then.mirrored ? of(then.turns - turns, !mirrored) : of(turns + then.turns, mirrored);
    }

    /** The transform that undoes this one. */
    public RotationMirror invert() {
        return mirrored ? this : of(-turns, false);
    }

    public BlockPos applyToPos(final BlockPos pos) {
        int x = mirrored ? -pos.getX() : pos.getX();
        int z = pos.getZ();
        for (int i = 0; i < turns; i++) {
            final int nx = -z;
            z = x;
            x = nx;
        }
        return new BlockPos(x, pos.getY(), z);
    }

    public Direction applyToDirection(final Direction dir) {
        if (dir.getAxis() == Direction.Axis.Y) {
            return dir;
        }
        final BlockPos n = applyToPos(new BlockPos(dir.getNormal()));
        return Direction.fromDelta(n.getX(), n.getY(), n.getZ());
    }

    /** Turns every direction, axis and per-side connection property of the state. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState applyToBlockState(final BlockState state) {
        // Only Direction values, horizontal axes and the four horizontal PipeBlock side booleans
        // are changed here. Structurize hands the state to the block's own mirror and rotate
        // logic, which can also change other shape properties.
        if (this == NONE || state == null) {
            return state;
        }
        BlockState out = state;
        final Map<Direction, Boolean> sides = new HashMap<>();
        for (final Property<?> p : state.getProperties()) {
            final Object value = state.getValue(p);
            if (value instanceof Direction d) {
                out = out.setValue((Property) p, applyToDirection(d));
            } else if (value instanceof Direction.Axis a && turns % 2 == 1 && a != Direction.Axis.Y) {
                out = out.setValue((Property) p, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            } else if (value instanceof Boolean b) {
                for (final Direction d : Direction.values()) {
                    if (d.getAxis() != Direction.Axis.Y && PipeBlock.PROPERTY_BY_DIRECTION.get(d) == p) {
                        sides.put(d, b);
                    }
                }
            }
        }
        if (sides.size() == 4) {
            for (final Map.Entry<Direction, Boolean> e : sides.entrySet()) {
                final BooleanProperty target = PipeBlock.PROPERTY_BY_DIRECTION.get(applyToDirection(e.getKey()));
                out = out.setValue(target, e.getValue());
            }
        }
        return out;
    }
}
