package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;

// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with a slot inventory, offered as the
// item handler capability on every side.
public abstract class BaseContainerBlockEntity extends BlockEntity {
    protected final ItemStackHandler items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ItemStackHandler(size) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Items", items.serializeNBT(registries));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T, C> T getCapability(BlockCapability<T, C> cap, C context) {
        // Gives the same inventory for every side and ignores the context; in NeoForge, block
        // capabilities come from registered providers, not from the block entity.
        return cap == Capabilities.ItemHandler.BLOCK ? (T) items : null;
    }
}
