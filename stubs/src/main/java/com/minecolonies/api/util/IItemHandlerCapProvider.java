package com.minecolonies.api.util;

import net.neoforged.neoforge.items.IItemHandler;
import org.jetbrains.annotations.Nullable;

// Stand-in for MineColonies's IItemHandlerCapProvider: something (a building) with an item handler.
public interface IItemHandlerCapProvider {
    @Nullable
    IItemHandler getItemHandlerCap();
}
