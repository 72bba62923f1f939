package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in for Minecraft's BeehiveBlockEntity: the bees inside a hive (at most 3).
public class BeehiveBlockEntity extends BlockEntity {
    public static final int MAX_OCCUPANTS = 3;
    private final List<Occupant> stored = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BEEHIVE, pos, state);
    }

    public int getOccupantCount() {
        return stored.size();
    }

    public boolean isFull() {
        return stored.size() >= MAX_OCCUPANTS;
    }

    public boolean isEmpty() {
        return stored.isEmpty();
    }

    /** Puts a bee in the hive when there is room. */
    public void storeBee(Occupant occupant) {
        if (!isFull()) {
            stored.add(occupant);
            setChanged();
        }
    }

    /** A bee kept in a hive: how long it has been inside and the least time it stays. */
    public record Occupant(int ticksInHive, int minTicksInHive) {
        public static Occupant create(int ticksInHive) {
            return new Occupant(ticksInHive, 600);
        }
    }
}
