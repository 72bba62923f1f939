package com.minecolonies.core.colony;

import com.minecolonies.api.colony.permissions.Action;
import com.minecolonies.api.colony.permissions.IPermissions;
import net.minecraft.world.entity.player.Player;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

// Stand-in for MineColonies's Permissions: the owner and officers may do everything, members may access huts
// and get messages, everyone else nothing. Host-side: setOwner, addOfficer, addMember.
public class ColonyPermissions implements IPermissions {
    private UUID owner;
    private final Set<UUID> officers = new LinkedHashSet<>();
    private final Set<UUID> members = new LinkedHashSet<>();

    @Override
    public boolean hasPermission(Player player, Action action) {
        return player != null && hasPermission(player.getUUID(), action);
    }

    @Override
    public boolean hasPermission(UUID player, Action action) {
        if (player == null) {
            return false;
        }
        if (player.equals(owner) || officers.contains(player)) {
            return true;
        }
        // Member rights are fixed to these two actions here, unlike MineColonies, whose ranks each
        // hold their own configurable set of allowed actions.
        return members.contains(player) && (action == Action.ACCESS_HUTS || action == Action.RECEIVE_MESSAGES);
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public void addOfficer(UUID player) {
        officers.add(player);
    }

    public void addMember(UUID player) {
        members.add(player);
    }

    @Override
    public Set<UUID> getManagers() {
        Set<UUID> out = new LinkedHashSet<>();
        if (owner != null) {
            out.add(owner);
        }
        out.addAll(officers);
        return out;
    }
}
