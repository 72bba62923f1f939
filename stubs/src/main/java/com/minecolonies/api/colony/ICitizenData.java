package com.minecolonies.api.colony;

// Stand-in for MineColonies's ICitizenData: only what the mod calls.
public class ICitizenData {
}
