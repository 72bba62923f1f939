package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;

// Stand-in for Create's DeployerBlockEntity: a kinetic block entity whose hand (slot 0) is reachable
// through the item capability. It does not act on the world.
public class DeployerBlockEntity extends KineticBlockEntity {
    private final ItemStackHandler hand = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public DeployerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStackHandler getHand() {
        return hand;
    }

    @Override
    public <T, C> T getCapability(BlockCapability<T, C> cap, C context) {
        if (cap != Capabilities.ItemHandler.BLOCK) return super.getCapability(cap, context);
        @SuppressWarnings("unchecked")
        T t = (T) hand;
        return t;
    }
}
