package com.simibubi.create.content.contraptions.elevator;

import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// Stand-in for Create's ElevatorColumn: the contacts stacked at one x/z facing one side, per level. The host
// creates columns (getOrCreate) and activates them when a cabin is assembled; contacts are read from the world.
public class ElevatorColumn {
    /** Height range scanned for contacts. */
    public static final int MIN_Y = -64, MAX_Y = 320;

    private static final Map<Level, Map<ColumnCoords, ElevatorColumn>> COLUMNS = new WeakHashMap<>();

    private final Level level;
    private final ColumnCoords coords;
    private boolean active;
    private Integer targetedYLevel;

    public record ColumnCoords(int x, int z, Direction side) {
    }

    private ElevatorColumn(Level level, ColumnCoords coords) {
        this.level = level;
        this.coords = coords;
    }

    /** The column at these coordinates, or null when none was created. */
    public static ElevatorColumn get(Level level, ColumnCoords coords) {
        synchronized (COLUMNS) {
            Map<ColumnCoords, ElevatorColumn> m = COLUMNS.get(level);
            return m == null ? null : m.get(coords);
        }
    }

    /** Host-side: the column at these coordinates, created when missing. */
    public static ElevatorColumn getOrCreate(Level level, ColumnCoords coords) {
        synchronized (COLUMNS) {
            return COLUMNS.computeIfAbsent(level, l -> new HashMap<>())
                    .computeIfAbsent(coords, c -> new ElevatorColumn(level, c));
        }
    }

    public ColumnCoords getCoords() {
        return coords;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The elevator contacts in this column facing its side, bottom first. */
    public List<BlockPos> getContacts() {
        List<BlockPos> out = new ArrayList<>();
        for (int y = MIN_Y; y < MAX_Y; y++) {
            BlockPos p = new BlockPos(coords.x(), y, coords.z());
            BlockState s = level.getBlockState(p);
            if (AllBlocks.ELEVATOR_CONTACT.has(s) && s.getValue(BlockStateProperties.FACING) == coords.side()) out.add(p);
        }
        return out;
    }

    /** Records the height the cabin is called to. */
    public void target(int yLevel) {
        targetedYLevel = yLevel;
    }

    /** The height the cabin was last called to, or null. */
    public Integer getTargetedYLevel() {
        return targetedYLevel;
    }
}
