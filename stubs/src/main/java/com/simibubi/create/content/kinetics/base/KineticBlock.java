package com.simibubi.create.content.kinetics.base;

// Stand-in for Create's KineticBlock: only what the mod calls.
public class KineticBlock {
}
