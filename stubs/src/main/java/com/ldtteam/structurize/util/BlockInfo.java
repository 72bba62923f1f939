package com.ldtteam.structurize.util;

// Stand-in for Structurize's BlockInfo: only what the mod calls.
public class BlockInfo {
}
