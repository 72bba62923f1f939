package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;

// Stand-in for Create's FluidTankBlockEntity: face-connected fluid tank blocks form one multiblock whose
// controller (lowest, then west-most, then north-most cell) holds the fluid; capacity is 8 buckets per block.
public class FluidTankBlockEntity extends BlockEntity {
    private static final int MAX_CELLS = 3 * 3 * 32;

    /** The boiler figures, meaningful on the controller. */
    public final BoilerData boiler = new BoilerData();
    private final SmartFluidTank tank = new SmartFluidTank(getCapacityMultiplier(), this::setChanged);
    private int totalTankSize = 1;

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Millibuckets per tank block. */
    public static int getCapacityMultiplier() {
        // Fixed here, while Create reads the per-block capacity in buckets from its server config,
        // whose default of 8 gives the same 8000.
        return 8000;
    }

    /** The controller of this tank's multiblock (this one when alone), or null when not in a level. */
    public FluidTankBlockEntity getControllerBE() {
        Level level = getLevel();
        if (level == null) return null;
        // Create keeps tanks as cuboids with a square base at most 3 wide and stores the
        // controller's position; this stub instead flood-fills any face-connected shape, up to
        // MAX_CELLS cells, on every call.
        List<BlockPos> cells = connectedCells(level, getBlockPos());
        cells.sort(Comparator.<BlockPos>comparingInt(BlockPos::getY).thenComparingInt(BlockPos::getX)
                .thenComparingInt(BlockPos::getZ));
        if (!(level.getBlockEntity(cells.get(0)) instanceof FluidTankBlockEntity controller)) return null;
        controller.absorb(level, cells);
        return controller;
    }

    public boolean isController() {
        return getControllerBE() == this;
    }

    /** Number of blocks in the multiblock (read on the controller). */
    public int getTotalTankSize() {
        return totalTankSize;
    }

    /** The multiblock's fluid storage (on the controller). */
    public SmartFluidTank getTankInventory() {
        return tank;
    }

    /** The controller takes over the cells' fluid, sets its capacity and refreshes the boiler figures. */
    private void absorb(Level level, List<BlockPos> cells) {
        totalTankSize = cells.size();
        tank.setCapacity(Math.max(tank.getFluidAmount(), totalTankSize * getCapacityMultiplier()));
        for (BlockPos p : cells) {
            if (p.equals(getBlockPos()) || !(level.getBlockEntity(p) instanceof FluidTankBlockEntity other)) continue;
            FluidStack f = other.tank.getFluid();
            if (f.isEmpty()) continue;
            if (tank.getFluid().isEmpty() || FluidStack.isSameFluidSameComponents(tank.getFluid(), f)) {
                tank.setFluid(f.copyWithAmount(tank.getFluidAmount() + f.getAmount()));
                other.tank.setFluid(FluidStack.EMPTY);
            }
        }
        tank.setCapacity(totalTankSize * getCapacityMultiplier());
        refreshBoiler(level, cells);
    }

    private void refreshBoiler(Level level, List<BlockPos> cells) {
        int heat = 0, engines = 0;
        int bottom = cells.get(0).getY();
        for (BlockPos p : cells) {
            if (p.getY() == bottom) {
                BlockState below = level.getBlockState(p.below());
                // Only blaze burners add heat here; Create also asks its other registered boiler
                // heaters and treats a heater giving 0 as passive heat, which this stub does not
                // track.
                if (AllBlocks.BLAZE_BURNER.has(below)) {
                    BlazeBurnerBlock.HeatLevel h = below.getValue(BlazeBurnerBlock.HEAT_LEVEL);
                    heat += h == BlazeBurnerBlock.HeatLevel.SEETHING ? 2 : h.isAtLeast(BlazeBurnerBlock.HeatLevel.FADING) ? 1 : 0;
                }
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                BlockState s = level.getBlockState(n);
                if (AllBlocks.STEAM_ENGINE.has(s) && n.relative(SteamEngineBlock.getConnectedDirection(s)).equals(p)) {
                    engines++;
                }
            }
        }
        boiler.activeHeat = heat;
        boiler.attachedEngines = engines;
    }

    private static List<BlockPos> connectedCells(Level level, BlockPos start) {
        List<BlockPos> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> todo = new ArrayDeque<>();
        todo.add(start);
        seen.add(start);
        while (!todo.isEmpty() && out.size() < MAX_CELLS) {
            BlockPos p = todo.poll();
            out.add(p);
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (seen.add(n) && level.getBlockEntity(n) instanceof FluidTankBlockEntity) todo.add(n);
            }
        }
        return out;
    }

    @Override
    public <T, C> T getCapability(BlockCapability<T, C> cap, C context) {
        if (cap == Capabilities.FluidHandler.BLOCK) {
            FluidTankBlockEntity controller = getControllerBE();
            @SuppressWarnings("unchecked")
            T handler = (T) (controller == null ? tank : controller.tank);
            return handler;
        }
        return super.getCapability(cap, context);
    }
}
