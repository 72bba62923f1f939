package com.simibubi.create.content.contraptions.bearing;

// Stand-in for Create's WindmillBearingBlockEntity: only what the mod calls.
public class WindmillBearingBlockEntity {
}
