package com.ldtteam.blockui.views;

// Stand-in for BlockUI's ScrollingList: only what the mod calls.
public class ScrollingList {
}
