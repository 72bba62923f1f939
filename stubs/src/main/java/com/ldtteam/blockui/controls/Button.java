package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's Button: only what the mod calls.
public class Button {
}
