package com.minecolonies.core.entity.ai.workers.production;

// Stand-in for MineColonies's EntityAIWorkNether: only what the mod calls.
public class EntityAIWorkNether {
}
