package com.simibubi.create.content.kinetics.simpleRelays;

// Stand-in for Create's ICogWheel: only what the mod calls.
public class ICogWheel {
}
