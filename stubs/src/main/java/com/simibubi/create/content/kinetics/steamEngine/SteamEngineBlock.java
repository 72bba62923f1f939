package com.simibubi.create.content.kinetics.steamEngine;

// Stand-in for Create's SteamEngineBlock: only what the mod calls.
public class SteamEngineBlock {
}
