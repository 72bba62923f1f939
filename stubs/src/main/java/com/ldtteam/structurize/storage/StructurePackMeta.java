package com.ldtteam.structurize.storage;

// Stand-in for Structurize's StructurePackMeta: only what the mod calls.
public class StructurePackMeta {
}
