package com.minecolonies.api.client.render.modeltype;

// Stand-in for MineColonies's ModModelTypes: only what the mod calls.
public class ModModelTypes {
}
