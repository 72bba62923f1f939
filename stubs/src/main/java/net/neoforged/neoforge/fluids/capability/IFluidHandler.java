package net.neoforged.neoforge.fluids.capability;

// Stand-in for NeoForge's IFluidHandler: only what the mod calls.
public class IFluidHandler {
}
