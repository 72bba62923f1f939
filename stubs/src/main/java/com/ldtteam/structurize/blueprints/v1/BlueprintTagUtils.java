package com.ldtteam.structurize.blueprints.v1;

// Stand-in for Structurize's BlueprintTagUtils: only what the mod calls.
public class BlueprintTagUtils {
}
