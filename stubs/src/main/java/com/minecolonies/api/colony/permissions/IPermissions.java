package com.minecolonies.api.colony.permissions;

import net.minecraft.world.entity.player.Player;

import java.util.Set;
import java.util.UUID;

// Stand-in for MineColonies's IPermissions: who owns and manages a colony.
public interface IPermissions {
    boolean hasPermission(Player player, Action action);

    boolean hasPermission(UUID player, Action action);

    UUID getOwner();

    /** Host-side: the owner and officers, who get every action. */
    Set<UUID> getManagers();
}
