package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

// Stand-in for Create's ScrollValueBehaviour: only what the mod calls.
public class ScrollValueBehaviour {
}
