package com.simibubi.create.content.kinetics.steamEngine;

// Stand-in for Create's PoweredShaftBlock: only what the mod calls.
public class PoweredShaftBlock {
}
