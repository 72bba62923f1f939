package com.simibubi.create.content.fluids.tank;

// Stand-in for Create's FluidTankBlockEntity: only what the mod calls.
public class FluidTankBlockEntity {
}
