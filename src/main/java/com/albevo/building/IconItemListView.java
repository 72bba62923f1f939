/*
 * An item-list module view that shows its tab with an icon of its own and a translated title,
 * used for the tree farm's saplings tab and the spout factory's inputs tab. The list itself,
 * its choices and the inverted flag behave as in MineColonies' item-list view.
 */
package com.albevo.building;

import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.moduleviews.ItemListModuleView;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Item-list view with its own tab icon. */
public class IconItemListView extends ItemListModuleView {

    private final String icon;

    public IconItemListView(final String icon, final String id, final Component desc, final boolean inverted,
            final Function<IBuildingView, Set<ItemStorage>> allItems) {
        super(id, desc, inverted, allItems);
        this.icon = icon;
    }

    @Override
    public String getIcon() {
        return icon;
    }
}
