package com.minecolonies.core.entity.ai.workers.production.herders;

// Stand-in for MineColonies's EntityAIWorkStablemaster: only what the mod calls.
public class EntityAIWorkStablemaster {
}
