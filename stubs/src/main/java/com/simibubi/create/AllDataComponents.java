package com.simibubi.create;

// Stand-in for Create's AllDataComponents: only what the mod calls.
public class AllDataComponents {
}
