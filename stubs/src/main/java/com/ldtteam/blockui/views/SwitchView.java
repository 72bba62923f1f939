package com.ldtteam.blockui.views;

// Stand-in for BlockUI's SwitchView: shows exactly one of its child views (the first at start).

import com.ldtteam.blockui.Pane;

import org.jetbrains.annotations.Nullable;

public class SwitchView extends View {
    @Nullable
    private Pane current;

    /** Shows the child with the id and hides the rest; false (nothing changed) when there is none. */
    public boolean setView(final String id) {
        for (final Pane c : getChildren()) {
            if (c.getID().equals(id)) {
                show(c);
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Pane getCurrentView() {
        return current;
    }

    /** Host-side (layout loading): shows the first child. */
    public void showFirst() {
        if (!getChildren().isEmpty()) {
            show(getChildren().get(0));
        }
    }

    private void show(final Pane pane) {
        for (final Pane c : getChildren()) {
            c.setVisible(c == pane);
        }
        current = pane;
    }
}
