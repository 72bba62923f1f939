package com.minecolonies.core.colony.buildings.moduleviews;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's WorkerBuildingModuleView: the client copy of a building's job slots.
public class WorkerBuildingModuleView extends AbstractBuildingModuleView {
    private final List<Integer> assigned = new ArrayList<>();

    public List<Integer> getAssignedCitizens() {
        return assigned;
    }

    @Override
    public void deserialize(final RegistryFriendlyByteBuf buf) {
        assigned.clear();
        final int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            assigned.add(buf.readVarInt());
        }
    }

    /** The stand-in has no worker window. */
    @Override
    public BOWindow getWindow() {
        return null;
    }
}
