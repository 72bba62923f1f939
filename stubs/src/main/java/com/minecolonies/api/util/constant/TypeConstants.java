package com.minecolonies.api.util.constant;

// Stand-in for MineColonies's TypeConstants: only what the mod calls.
public class TypeConstants {
}
