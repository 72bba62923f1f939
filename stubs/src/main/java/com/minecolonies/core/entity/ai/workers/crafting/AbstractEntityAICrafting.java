package com.minecolonies.core.entity.ai.workers.crafting;

// Stand-in for MineColonies's AbstractEntityAICrafting: only what the mod calls.
public class AbstractEntityAICrafting<T, U> {
}
