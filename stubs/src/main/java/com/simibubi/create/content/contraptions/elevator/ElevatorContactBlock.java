package com.simibubi.create.content.contraptions.elevator;

// Stand-in for Create's ElevatorContactBlock: only what the mod calls.
public class ElevatorContactBlock {
}
