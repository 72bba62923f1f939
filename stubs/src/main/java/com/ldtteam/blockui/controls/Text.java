package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's Text: only what the mod calls.
public class Text {
}
