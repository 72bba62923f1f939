package com.simibubi.create.content.contraptions.elevator;

// Stand-in for Create's ElevatorPulleyBlockEntity: only what the mod calls.
public class ElevatorPulleyBlockEntity {
}
