package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's TextField: only what the mod calls.
public class TextField {
}
