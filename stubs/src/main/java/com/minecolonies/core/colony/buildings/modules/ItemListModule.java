package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;
import com.minecolonies.api.crafting.ItemStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's ItemListModule: a named list of items (allow lists, fuel list...) kept by a building.
public class ItemListModule extends AbstractBuildingModule implements IPersistentModule {
    private final String id;
    private final List<ItemStorage> defaults;
    private final List<ItemStorage> itemsAllowed = new ArrayList<>();

    public ItemListModule(final String id, final ItemStorage... defaults) {
        this.id = id;
        this.defaults = List.of(defaults);
        this.itemsAllowed.addAll(this.defaults);
    }

    public String getListIdentifier() {
        return id;
    }

    public String getId() {
        return id;
    }

    public void addItem(final ItemStorage item) {
        if (!itemsAllowed.contains(item)) {
            itemsAllowed.add(item);
            markDirty();
        }
    }

    public void removeItem(final ItemStorage item) {
        if (itemsAllowed.remove(item)) {
            markDirty();
        }
    }

    public boolean isItemInList(final ItemStorage item) {
        for (final ItemStorage s : itemsAllowed) {
            if (ItemStack.isSameItem(s.getItemStack(), item.getItemStack())) {
                return true;
            }
        }
        return false;
    }

    public List<ItemStorage> getList() {
        return itemsAllowed;
    }

    public void resetToDefaults() {
        itemsAllowed.clear();
        itemsAllowed.addAll(defaults);
        markDirty();
    }

    @Override
    public void deserializeNBT(final HolderLookup.Provider provider, final CompoundTag compound) {
        if (!compound.contains(id)) {
            return;
        }
        itemsAllowed.clear();
        for (final Tag t : compound.getCompound(id).getList("list", Tag.TAG_STRING)) {
            final Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getAsString()));
            if (item != null) {
                itemsAllowed.add(new ItemStorage(new ItemStack(item)));
            }
        }
    }

    @Override
    public void serializeNBT(final HolderLookup.Provider provider, final CompoundTag compound) {
        final ListTag list = new ListTag();
        for (final ItemStorage s : itemsAllowed) {
            list.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(s.getItemStack().getItem()).toString()));
        }
        final CompoundTag tag = new CompoundTag();
        tag.put("list", list);
        compound.put(id, tag);
    }

    /** Sends the item ids, read by ItemListModuleView#deserialize. */
    @Override
    public void serializeToView(final RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(itemsAllowed.size());
        for (final ItemStorage s : itemsAllowed) {
            buf.writeUtf(BuiltInRegistries.ITEM.getKey(s.getItemStack().getItem()).toString());
        }
    }
}
