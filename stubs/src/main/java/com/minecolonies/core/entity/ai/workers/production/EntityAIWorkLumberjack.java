package com.minecolonies.core.entity.ai.workers.production;

// Stand-in for MineColonies's EntityAIWorkLumberjack: only what the mod calls.
public class EntityAIWorkLumberjack {
}
