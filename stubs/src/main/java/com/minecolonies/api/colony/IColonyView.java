package com.minecolonies.api.colony;

// Stand-in for MineColonies's IColonyView: only what the mod calls.
public class IColonyView {
}
