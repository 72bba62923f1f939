package com.simibubi.create.content.kinetics.base;

// Stand-in for Create's KineticBlockEntity: only what the mod calls.
public class KineticBlockEntity {
}
