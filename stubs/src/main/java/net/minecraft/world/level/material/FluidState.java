/*
 * Pairs a fluid kind with an amount; the empty and source checks go through the kind.
 */
package net.minecraft.world.level.material;

import java.util.Objects;

import net.minecraft.tags.TagKey;

// Stand-in for Minecraft's FluidState: a fluid kind and its amount (8 = full source) at a position.
public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && type.isSource(this);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isSourceOfType(Fluid fluid) {
        return type == fluid && isSource();
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return type + "[" + amount + "]";
    }
}
