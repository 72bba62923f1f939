package net.neoforged.neoforge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

// Stand-in for NeoForge's FluidStack: a fluid and an amount in mB (data components are not modelled).
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) {
            throw new IllegalStateException("Can't modify the empty stack.");
        }
        this.amount = amount;
    }

    public void grow(int added) {
        setAmount(amount + added);
    }

    public void shrink(int removed) {
        setAmount(amount - removed);
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    /** Same fluid; components are not modelled, so this equals {@link #isSameFluid}. */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return isSameFluid(first, second);
    }

    /**
     * The key is built from the fluid's own id, so flowing water gets a different key from still
     * water, whereas NeoForge takes the description of the fluid's FluidType.
     */
    public Component getHoverName() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }

    /** Writes {id, amount}; an empty stack writes an empty tag. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (!isEmpty()) {
            tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
            tag.putInt("amount", amount);
        }
        return tag;
    }

    /** Reads what {@link #saveOptional} wrote; an empty tag, unknown fluid or non-positive amount gives EMPTY. */
    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id")) {
            return EMPTY;
        }
        // A malformed id makes ResourceLocation.parse throw here, whereas NeoForge's codec-based
        // read logs the error and returns EMPTY.
        Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("id")));
        FluidStack stack = new FluidStack(fluid, tag.getInt("amount"));
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getAmount() + " " + (isEmpty() ? "empty" : BuiltInRegistries.FLUID.getKey(fluid));
    }
}
