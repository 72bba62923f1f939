package com.simibubi.create.content.fluids.spout;

// Stand-in for Create's FillingBySpout: only what the mod calls.
public class FillingBySpout {
}
