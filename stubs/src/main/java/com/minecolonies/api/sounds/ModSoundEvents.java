package com.minecolonies.api.sounds;

// Stand-in for MineColonies's ModSoundEvents: only what the mod calls.
public class ModSoundEvents {
}
