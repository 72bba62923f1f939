package com.simibubi.create.content.kinetics.steamEngine;

// Stand-in for Create's SteamEngineBlockEntity: only what the mod calls.
public class SteamEngineBlockEntity {
}
