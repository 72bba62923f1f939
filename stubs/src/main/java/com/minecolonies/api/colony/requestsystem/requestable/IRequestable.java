package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's IRequestable: what a request asks for.
public interface IRequestable {
    /**
     * The requested stack; Stack answers its stack, every other requestable the empty stack.
     * Stand-in addition: the mod reads getRequest().getStack() and tests getRequest() instanceof Stack on the
     * same open-request list, which Java 17 accepts only when that list's requests are typed as plain
     * IRequestable (Java 21 would allow the pattern on an already-Stack type).
     */
    default ItemStack getStack() {
        return ItemStack.EMPTY;
    }
}
