package com.minecolonies.api.research.util;

// Stand-in for MineColonies's ResearchConstants: only what the mod calls.
public class ResearchConstants {
}
