package com.simibubi.create.content.kinetics.simpleRelays.encased;

// Stand-in for Create's EncasedCogwheelBlock: only what the mod calls.
public class EncasedCogwheelBlock {
}
