package com.ldtteam.blockui;

// Stand-in for BlockUI's Pane: a GUI element with an id, a visibility flag and a parent view.

import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.blockui.views.View;

import org.jetbrains.annotations.Nullable;

public class Pane {
    private String id = "";
    private boolean visible = true;
    @Nullable
    private View parent;

    public String getID() {
        return id;
    }

    public void setID(final String id) {
        this.id = id == null ? "" : id;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    @Nullable
    public View getParent() {
        return parent;
    }

    public void setParent(@Nullable final View parent) {
        this.parent = parent;
    }

    /** The window this pane sits in, or null while detached. */
    @Nullable
    public BOWindow getWindow() {
        Pane p = this;
        while (p.parent != null) {
            p = p.parent;
        }
        return p instanceof BOWindow w ? w : null;
    }

    /** This pane or, for views, the first descendant with the id; null when none. */
    @Nullable
    public Pane findPaneByID(final String id) {
        return this.id.equals(id) ? this : null;
    }

    /** Like findPaneByID, but throws when the pane is missing or of another type. */
    public <T extends Pane> T findPaneOfTypeByID(final String id, final Class<T> type) {
        final Pane p = findPaneByID(id);
        if (p == null) {
            throw new IllegalArgumentException("No pane with id '" + id + "'");
        }
        if (!type.isInstance(p)) {
            throw new IllegalArgumentException("Pane '" + id + "' is a " + p.getClass().getSimpleName()
                + ", not a " + type.getSimpleName());
        }
        return type.cast(p);
    }
}
