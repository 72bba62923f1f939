package com.minecolonies.api.entity.other;

// Stand-in for MineColonies's AbstractFastMinecoloniesEntity: only what the mod calls.
public class AbstractFastMinecoloniesEntity {
}
