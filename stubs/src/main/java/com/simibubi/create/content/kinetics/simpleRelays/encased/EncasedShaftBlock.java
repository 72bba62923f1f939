package com.simibubi.create.content.kinetics.simpleRelays.encased;

// Stand-in for Create's EncasedShaftBlock: only what the mod calls.
public class EncasedShaftBlock {
}
