package com.simibubi.create.content.kinetics.base;

// Stand-in for Create's DirectionalAxisKineticBlock: only what the mod calls.
public class DirectionalAxisKineticBlock {
}
