package com.minecolonies.core.entity.ai.workers.production.herders;

// Stand-in for MineColonies's AbstractEntityAIHerder: only what the mod calls.
public class AbstractEntityAIHerder<T, U> {
}
