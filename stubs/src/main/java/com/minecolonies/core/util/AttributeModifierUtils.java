package com.minecolonies.core.util;

// Stand-in for MineColonies's AttributeModifierUtils: only what the mod calls.
public class AttributeModifierUtils {
}
