package com.ldtteam.blockui.views;

// Stand-in for BlockUI's SwitchView: only what the mod calls.
public class SwitchView {
}
