package com.simibubi.create;

// Stand-in for Create's AllItems: only what the mod calls.
public class AllItems {
}
