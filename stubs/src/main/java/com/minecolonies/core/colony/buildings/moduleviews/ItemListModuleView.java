package com.minecolonies.core.colony.buildings.moduleviews;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.colony.buildings.views.IBuildingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's ItemListModuleView: the client copy of an item list and its tab data.
public class ItemListModuleView extends AbstractBuildingModuleView {
    private final String id;
    private final Component desc;
    private final boolean inverted;
    private final Function<IBuildingView, Set<ItemStorage>> allItems;
    private final List<ItemStorage> list = new ArrayList<>();

    public ItemListModuleView(final String id, final Component desc, final boolean inverted,
                              final Function<IBuildingView, Set<ItemStorage>> allItems) {
        this.id = id;
        this.desc = desc;
        this.inverted = inverted;
        this.allItems = allItems;
    }

    public String getId() {
        return id;
    }

    public boolean isInverted() {
        return inverted;
    }

    public List<ItemStorage> getList() {
        return list;
    }

    /** Every item the list may choose from. */
    public Set<ItemStorage> getAllItems() {
        return allItems.apply(buildingView);
    }

    public boolean isAllowedItem(final ItemStorage item) {
        return list.contains(item) != inverted;
    }

    @Override
    public void deserialize(final RegistryFriendlyByteBuf buf) {
        list.clear();
        final int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            final Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
            if (item != null) {
                list.add(new ItemStorage(new ItemStack(item)));
            }
        }
    }

    /** The stand-in has no item list window. */
    @Override
    public BOWindow getWindow() {
        return null;
    }

    @Override
    public Component getDesc() {
        return desc;
    }

    /** The tab icon name. */
    public String getIcon() {
        return "info";
    }
}
