package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's Button: a labelled pane; a click goes to its window's handler for its id.

import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.views.BOWindow;

import net.minecraft.network.chat.Component;

public class Button extends Pane {
    private Component text = Component.empty();

    public Component getText() {
        return text;
    }

    public void setText(final Component text) {
        this.text = text;
    }

    /** Host-side: clicks the button, running the handler its window registered for its id. */
    public void click() {
        final BOWindow window = getWindow();
        if (window != null) {
            window.onButtonClicked(this);
        }
    }
}
