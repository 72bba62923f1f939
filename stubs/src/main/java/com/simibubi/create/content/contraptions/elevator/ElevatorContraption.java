package com.simibubi.create.content.contraptions.elevator;

// Stand-in for Create's ElevatorContraption: only what the mod calls.
public class ElevatorContraption {
}
