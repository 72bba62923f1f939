package com.ldtteam.structurize.storage;

// Stand-in for Structurize's StructurePacks: only what the mod calls.
public class StructurePacks {
}
