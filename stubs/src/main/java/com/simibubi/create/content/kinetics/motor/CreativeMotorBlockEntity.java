package com.simibubi.create.content.kinetics.motor;

// Stand-in for Create's CreativeMotorBlockEntity: only what the mod calls.
public class CreativeMotorBlockEntity {
}
