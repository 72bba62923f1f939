package com.simibubi.create.content.processing.basin;

import com.simibubi.create.foundation.fluid.SmartFluidTank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

// Stand-in for Create's BasinBlockEntity: 9 input and 4 output item slots, 2 input and 2 output tanks of
// 1000 mB. Through the capabilities, inserts and fills go to the inputs; extracts and drains reach all.
public class BasinBlockEntity extends BlockEntity {
    /**
     * Create caps each basin slot at 16 items, while these handlers keep ItemStackHandler's
     * default slot limit.
     */
    private final ItemStackHandler inputInventory = new ItemStackHandler(9) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    private final ItemStackHandler outputInventory = new ItemStackHandler(4) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    private final SmartFluidTank[] inputTanks = {new SmartFluidTank(1000, this::setChanged), new SmartFluidTank(1000, this::setChanged)};
    private final SmartFluidTank[] outputTanks = {new SmartFluidTank(1000, this::setChanged), new SmartFluidTank(1000, this::setChanged)};
    private final IItemHandler itemCapability = new Items();
    private final IFluidHandler fluidCapability = new Fluids();

    public BasinBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStackHandler getInputInventory() {
        return inputInventory;
    }

    public ItemStackHandler getOutputInventory() {
        return outputInventory;
    }

    public SmartFluidTank[] getInputTanks() {
        return inputTanks;
    }

    public SmartFluidTank[] getOutputTanks() {
        return outputTanks;
    }

    @Override
    public <T, C> T getCapability(BlockCapability<T, C> cap, C context) {
        Object handler = cap == Capabilities.ItemHandler.BLOCK ? itemCapability
                : cap == Capabilities.FluidHandler.BLOCK ? fluidCapability : null;
        if (handler == null) return super.getCapability(cap, context);
        @SuppressWarnings("unchecked")
        T t = (T) handler;
        return t;
    }

    /** Inputs first, then outputs; only input slots take inserts. */
    private final class Items implements IItemHandler {
        public int getSlots() {
            return inputInventory.getSlots() + outputInventory.getSlots();
        }

        public ItemStack getStackInSlot(int slot) {
            return slot < 9 ? inputInventory.getStackInSlot(slot) : outputInventory.getStackInSlot(slot - 9);
        }

        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Create's basin refuses an insert when another slot already holds a stack of the same
            // item; this stub inserts into the given input slot regardless.
            return slot < 9 ? inputInventory.insertItem(slot, stack, simulate) : stack;
        }

        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot < 9 ? inputInventory.extractItem(slot, amount, simulate)
                    : outputInventory.extractItem(slot - 9, amount, simulate);
        }

        public int getSlotLimit(int slot) {
            return slot < 9 ? inputInventory.getSlotLimit(slot) : outputInventory.getSlotLimit(slot - 9);
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < 9;
        }
    }

    /** Input tanks 0-1, output tanks 2-3; fills go to inputs (matching fluid first), drains take outputs first. */
    private final class Fluids implements IFluidHandler {
        private SmartFluidTank tank(int i) {
            return i < 2 ? inputTanks[i] : outputTanks[i - 2];
        }

        public int getTanks() {
            return 4;
        }

        public FluidStack getFluidInTank(int tank) {
            return tank(tank).getFluid();
        }

        public int getTankCapacity(int tank) {
            return tank(tank).getCapacity();
        }

        public boolean isFluidValid(int tank, FluidStack stack) {
            return tank < 2;
        }

        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty()) return 0;
            for (SmartFluidTank t : inputTanks) {
                if (!t.getFluid().isEmpty() && FluidStack.isSameFluidSameComponents(t.getFluid(), resource)) {
                    return t.fill(resource, action);
                }
            }
            for (SmartFluidTank t : inputTanks) {
                if (t.getFluid().isEmpty()) return t.fill(resource, action);
            }
            return 0;
        }

        public FluidStack drain(FluidStack resource, FluidAction action) {
            for (int i = 3; i >= 0; i--) {
                FluidStack out = tank(i).drain(resource, action);
                if (!out.isEmpty()) return out;
            }
            return FluidStack.EMPTY;
        }

        public FluidStack drain(int maxDrain, FluidAction action) {
            for (int i = 3; i >= 0; i--) {
                FluidStack out = tank(i).drain(maxDrain, action);
                if (!out.isEmpty()) return out;
            }
            return FluidStack.EMPTY;
        }
    }
}
