package com.ldtteam.structurize.blueprints.v1;

// Stand-in for Structurize's Blueprint: only what the mod calls.
public class Blueprint {
}
