package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

// Stand-in for MineColonies's FurnaceUserModule: the furnaces a building uses.
public class FurnaceUserModule extends AbstractBuildingModule implements IPersistentModule {
    private final List<BlockPos> furnaces = new ArrayList<>();

    public List<BlockPos> getFurnaces() {
        return furnaces;
    }

    public void addFurnace(final BlockPos pos) {
        if (!furnaces.contains(pos)) {
            furnaces.add(pos.immutable());
            markDirty();
        }
    }

    public void removeFurnace(final BlockPos pos) {
        if (furnaces.remove(pos)) {
            markDirty();
        }
    }

    @Override
    public void deserializeNBT(final HolderLookup.Provider provider, final CompoundTag compound) {
        furnaces.clear();
        for (final Tag t : compound.getList("furnaces", Tag.TAG_LONG)) {
            furnaces.add(BlockPos.of(((LongTag) t).getAsLong()));
        }
    }

    @Override
    public void serializeNBT(final HolderLookup.Provider provider, final CompoundTag compound) {
        final ListTag list = new ListTag();
        for (final BlockPos pos : furnaces) {
            list.add(LongTag.valueOf(pos.asLong()));
        }
        compound.put("furnaces", list);
    }
}
