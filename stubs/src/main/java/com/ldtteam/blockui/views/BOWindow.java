package com.ldtteam.blockui.views;

// Stand-in for BlockUI's BOWindow: only what the mod calls.
public class BOWindow {
}
