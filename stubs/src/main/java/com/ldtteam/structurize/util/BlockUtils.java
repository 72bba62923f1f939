package com.ldtteam.structurize.util;

// Stand-in for Structurize's BlockUtils: only what the mod calls.
public class BlockUtils {
}
