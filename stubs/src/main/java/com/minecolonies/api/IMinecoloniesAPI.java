package com.minecolonies.api;

// Stand-in for MineColonies's IMinecoloniesAPI: only what the mod calls.
public class IMinecoloniesAPI {
}
