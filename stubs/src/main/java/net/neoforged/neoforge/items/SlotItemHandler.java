package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// Stand-in for NeoForge's SlotItemHandler: a menu slot backed by one slot of an item handler.
public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int handlerIndex;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(new SimpleContainer(0), index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.handlerIndex = index;
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(handlerIndex);
    }

    /**
     * NeoForge also calls setChanged after writing the stack; this stub only writes it.
     */
    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(handlerIndex, stack);
    }
}
