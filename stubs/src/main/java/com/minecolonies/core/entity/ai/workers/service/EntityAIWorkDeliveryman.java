package com.minecolonies.core.entity.ai.workers.service;

// Stand-in for MineColonies's EntityAIWorkDeliveryman: only what the mod calls.
public class EntityAIWorkDeliveryman {
}
