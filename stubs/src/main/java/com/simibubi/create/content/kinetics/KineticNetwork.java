package com.simibubi.create.content.kinetics;

// Stand-in for Create's KineticNetwork: only what the mod calls.
public class KineticNetwork {
}
