package com.simibubi.create.content.processing.burner;

// Stand-in for Create's BlazeBurnerBlock: only what the mod calls.
public class BlazeBurnerBlock {
    public static class HeatLevel {
    }
}
