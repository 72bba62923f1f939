package com.simibubi.create.content.kinetics.transmission;

// Stand-in for Create's GearshiftBlock: only what the mod calls.
public class GearshiftBlock {
}
