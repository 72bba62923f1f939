package com.ldtteam.blockui.controls;

import com.ldtteam.blockui.Pane;

// Stand-in for BlockUI's TextField: an editable single-line text.
public class TextField extends Pane {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text == null ? "" : text;
    }
}
