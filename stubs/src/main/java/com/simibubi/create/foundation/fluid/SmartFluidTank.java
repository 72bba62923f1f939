package com.simibubi.create.foundation.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

// Stand-in for Create's SmartFluidTank: one tank with a capacity and a change callback, under NeoForge's
// fill/drain rules (fill returns the amount taken, drain what came out, SIMULATE changes nothing).
public class SmartFluidTank implements IFluidHandler {
    private FluidStack fluid = FluidStack.EMPTY;
    private int capacity;
    private final Runnable onChange;

    public SmartFluidTank(int capacity, Runnable onChange) {
        this.capacity = capacity;
        this.onChange = onChange;
    }

    public FluidStack getFluid() {
        return fluid;
    }

    public int getFluidAmount() {
        return fluid.getAmount();
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * NeoForge's FluidTank only stores the new capacity, but this one also cuts the contents down
     * to it, without running onChange.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        if (fluid.getAmount() > capacity) fluid = fluid.copyWithAmount(capacity);
    }

    /** Host-side: replaces the contents (no capacity check). */
    public void setFluid(FluidStack stack) {
        fluid = stack.isEmpty() ? FluidStack.EMPTY : stack.copy();
        onChange.run();
    }

    public int getTanks() {
        return 1;
    }

    public FluidStack getFluidInTank(int tank) {
        return tank == 0 ? fluid : FluidStack.EMPTY;
    }

    public int getTankCapacity(int tank) {
        return tank == 0 ? capacity : 0;
    }

    public boolean isFluidValid(int tank, FluidStack stack) {
        return tank == 0;
    }

    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty()) return 0;
        if (!fluid.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, resource)) return 0;
        int n = Math.min(capacity - fluid.getAmount(), resource.getAmount());
        if (n <= 0) return 0;
        if (action == FluidAction.EXECUTE) {
            fluid = fluid.isEmpty() ? resource.copyWithAmount(n) : fluid.copyWithAmount(fluid.getAmount() + n);
            onChange.run();
        }
        return n;
    }

    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(fluid, resource)) return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    public FluidStack drain(int maxDrain, FluidAction action) {
        int n = Math.min(maxDrain, fluid.getAmount());
        if (n <= 0) return FluidStack.EMPTY;
        FluidStack out = fluid.copyWithAmount(n);
        if (action == FluidAction.EXECUTE) {
            fluid = fluid.getAmount() == n ? FluidStack.EMPTY : fluid.copyWithAmount(fluid.getAmount() - n);
            onChange.run();
        }
        return out;
    }
}
