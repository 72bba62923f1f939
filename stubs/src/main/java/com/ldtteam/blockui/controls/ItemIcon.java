package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's ItemIcon: only what the mod calls.
public class ItemIcon {
}
