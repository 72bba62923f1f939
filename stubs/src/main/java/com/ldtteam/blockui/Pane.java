package com.ldtteam.blockui;

// Stand-in for BlockUI's Pane: only what the mod calls.
public class Pane {
}
