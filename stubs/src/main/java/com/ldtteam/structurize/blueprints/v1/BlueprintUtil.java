package com.ldtteam.structurize.blueprints.v1;

// Stand-in for Structurize's BlueprintUtil: only what the mod calls.
public class BlueprintUtil {
}
