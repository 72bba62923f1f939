package com.minecolonies.core.entity.ai.workers.builder;

// Stand-in for MineColonies's EntityAIStructureBuilder: only what the mod calls.
public class EntityAIStructureBuilder {
}
