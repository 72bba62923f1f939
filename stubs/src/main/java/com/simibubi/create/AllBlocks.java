package com.simibubi.create;

// Stand-in for Create's AllBlocks: only what the mod calls.
public class AllBlocks {
}
