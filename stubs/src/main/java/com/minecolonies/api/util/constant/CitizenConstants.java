package com.minecolonies.api.util.constant;

// Stand-in for MineColonies's CitizenConstants: only what the mod calls.
public class CitizenConstants {
}
