package com.minecolonies.api.colony.permissions;

// Stand-in for MineColonies's Action: only what the mod calls.
public class Action {
}
