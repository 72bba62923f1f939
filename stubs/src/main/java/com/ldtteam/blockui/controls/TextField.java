package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's TextField: an editable single-line text.

import com.ldtteam.blockui.Pane;

public class TextField extends Pane {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text == null ? "" : text;
    }
}
