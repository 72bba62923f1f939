package com.ldtteam.blockui.views;

// Stand-in for BlockUI's View: a pane holding child panes (view, box, group... in layouts).

import com.ldtteam.blockui.Pane;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class View extends Pane {
    private final List<Pane> children = new ArrayList<>();

    public List<Pane> getChildren() {
        return children;
    }

    public void addChild(final Pane child) {
        children.add(child);
        child.setParent(this);
    }

    public void removeAllChildren() {
        for (final Pane c : children) {
            c.setParent(null);
        }
        children.clear();
    }

    @Override
    @Nullable
    public Pane findPaneByID(final String id) {
        if (getID().equals(id)) {
            return this;
        }
        for (final Pane c : children) {
            final Pane found = c.findPaneByID(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
