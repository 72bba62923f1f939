package net.neoforged.neoforge.fluids;

// Stand-in for NeoForge's FluidStack: only what the mod calls.
public class FluidStack {
}
