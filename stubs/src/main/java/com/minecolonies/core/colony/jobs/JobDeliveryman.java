package com.minecolonies.core.colony.jobs;

// Stand-in for MineColonies's JobDeliveryman: only what the mod calls.
public class JobDeliveryman {
}
