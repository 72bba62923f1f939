package com.simibubi.create.content.contraptions.glue;

// Stand-in for Create's SuperGlueEntity: only what the mod calls.
public class SuperGlueEntity {
}
