package com.ldtteam.structurize.placement.structure;

// Stand-in for Structurize's AbstractStructureHandler: only what the mod calls.
public class AbstractStructureHandler {
}
