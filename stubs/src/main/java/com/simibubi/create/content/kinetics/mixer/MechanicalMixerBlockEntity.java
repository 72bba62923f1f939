package com.simibubi.create.content.kinetics.mixer;

// Stand-in for Create's MechanicalMixerBlockEntity: only what the mod calls.
public class MechanicalMixerBlockEntity {
}
