package com.ldtteam.structurize.api;

// Stand-in for Structurize's RotationMirror: only what the mod calls.
public class RotationMirror {
}
