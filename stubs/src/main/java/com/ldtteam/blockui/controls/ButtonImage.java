package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's ButtonImage: a button drawn with an image; behaves as a Button here.
public class ButtonImage extends Button {
}
