package com.simibubi.create.content.logistics.depot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;

// Stand-in for Create's DepotBlockEntity: holds one stack (slot 0), reachable through the item capability.
public class DepotBlockEntity extends BlockEntity {
    /**
     * Create's depot keeps a held item and a processing-output buffer in a behaviour; here one
     * plain slot holds everything.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public DepotBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    @Override
    public <T, C> T getCapability(BlockCapability<T, C> cap, C context) {
        if (cap != Capabilities.ItemHandler.BLOCK) return super.getCapability(cap, context);
        @SuppressWarnings("unchecked")
        T t = (T) inventory;
        return t;
    }
}
