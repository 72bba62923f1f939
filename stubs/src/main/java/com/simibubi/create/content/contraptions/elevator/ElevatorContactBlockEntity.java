package com.simibubi.create.content.contraptions.elevator;

// Stand-in for Create's ElevatorContactBlockEntity: only what the mod calls.
public class ElevatorContactBlockEntity {
}
