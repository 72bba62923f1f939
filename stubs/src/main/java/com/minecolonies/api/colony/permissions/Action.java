package com.minecolonies.api.colony.permissions;

// Stand-in for MineColonies's Action: what a player may do in a colony.
public enum Action {
    ACCESS_HUTS,
    MANAGE_HUTS,
    PLACE_HUTS,
    BREAK_HUTS,
    RECEIVE_MESSAGES,
    EDIT_PERMISSIONS
}
