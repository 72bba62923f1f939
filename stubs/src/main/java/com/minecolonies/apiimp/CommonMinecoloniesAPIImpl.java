package com.minecolonies.apiimp;

// Stand-in for MineColonies's CommonMinecoloniesAPIImpl: only what the mod calls.
public class CommonMinecoloniesAPIImpl {
}
