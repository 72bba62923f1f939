package com.minecolonies.core.colony.jobs.views;

// Stand-in for MineColonies's DefaultJobView: only what the mod calls.
public class DefaultJobView {
}
