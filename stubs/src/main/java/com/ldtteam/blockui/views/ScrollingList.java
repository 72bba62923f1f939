package com.ldtteam.blockui.views;

// Stand-in for BlockUI's ScrollingList: one row per data element, each row built from the list's
// template (its child elements in the layout) and filled by the data provider.

import com.ldtteam.blockui.Loader;
import com.ldtteam.blockui.Pane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

public class ScrollingList extends View {
    /** Feeds the rows of a list. */
    public interface DataProvider {
        int getElementCount();

        void updateElement(int index, @NotNull Pane rowPane);
    }

    @Nullable
    private final Element template;
    @Nullable
    private DataProvider dataProvider;

    /** Host-side (layout loading): the list element whose children form the row template. */
    public ScrollingList(@Nullable final Element template) {
        this.template = template;
    }

    public void setDataProvider(final DataProvider provider) {
        this.dataProvider = provider;
        refreshElementPanes();
    }

    /** Rebuilds every row from the template and lets the provider fill it. */
    public void refreshElementPanes() {
        removeAllChildren();
        if (dataProvider == null) {
            return;
        }
        final int count = dataProvider.getElementCount();
        for (int i = 0; i < count; i++) {
            final View row = new View();
            if (template != null) {
                Loader.createChildren(template, row);
            }
            addChild(row);
            dataProvider.updateElement(i, row);
        }
    }

    /** The row index of a pane inside this list, or -1. */
    public int getListElementIndexByPane(final Pane pane) {
        Pane p = pane;
        while (p != null && p.getParent() != this) {
            p = p.getParent();
        }
        return p == null ? -1 : getChildren().indexOf(p);
    }
}
