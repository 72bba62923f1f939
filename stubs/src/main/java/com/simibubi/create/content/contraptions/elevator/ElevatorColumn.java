package com.simibubi.create.content.contraptions.elevator;

// Stand-in for Create's ElevatorColumn: only what the mod calls.
public class ElevatorColumn {
}
