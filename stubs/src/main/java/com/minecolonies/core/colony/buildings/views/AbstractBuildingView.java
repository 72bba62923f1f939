package com.minecolonies.core.colony.buildings.views;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's AbstractBuildingView: the client copy of a building, filled from
// what AbstractBuilding#serializeToView writes.
public abstract class AbstractBuildingView implements IBuildingView {
    private final IColonyView colony;
    private final BlockPos location;
    private int buildingLevel;
    private int buildingMaxLevel;
    private boolean built;
    private String schematicName = "";
    private String customName = "";
    private final List<IBuildingModuleView> moduleViews = new ArrayList<>();

    protected AbstractBuildingView(final IColonyView colony, final BlockPos location) {
        this.colony = colony;
        this.location = location;
    }

    public IColonyView getColony() {
        return colony;
    }

    /** The building's id: its position. */
    @Override
    public BlockPos getID() {
        return location;
    }

    @Override
    public BlockPos getPosition() {
        return location;
    }

    @Override
    public int getBuildingLevel() {
        return buildingLevel;
    }

    @Override
    public int getMaxBuildingLevel() {
        return buildingMaxLevel;
    }

    @Override
    public boolean isBuilt() {
        return built;
    }

    public String getSchematicName() {
        return schematicName;
    }

    public String getCustomName() {
        return customName;
    }

    /** Host-side: attaches a module view (BuildingEntry#produceBuildingView calls this). */
    public void registerModule(final IBuildingModuleView view) {
        view.setBuildingView(this);
        moduleViews.add(view);
    }

    public List<IBuildingModuleView> getAllModuleViews() {
        return moduleViews;
    }

    public <V extends IBuildingModuleView> V getModuleView(final Class<V> clazz) {
        for (final IBuildingModuleView view : moduleViews) {
            if (clazz.isInstance(view)) {
                return clazz.cast(view);
            }
        }
        return null;
    }

    /** Reads what AbstractBuilding#serializeToView wrote, in the same order. */
    public void deserialize(final RegistryFriendlyByteBuf buf) {
        buildingLevel = buf.readVarInt();
        buildingMaxLevel = buf.readVarInt();
        built = buf.readBoolean();
        schematicName = buf.readUtf();
        customName = buf.readUtf();
        final int count = buf.readVarInt();
        for (int i = 0; i < count; i++) {
            final String key = buf.readUtf();
            IBuildingModuleView found = null;
            for (final IBuildingModuleView view : moduleViews) {
                if (view.getProducer() != null && view.getProducer().key.equals(key)) {
                    found = view;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No module view for module " + key + " of " + schematicName);
            }
            found.deserialize(buf);
        }
    }

    /** The hut's main window; null when the building has none. */
    public BOWindow getWindow() {
        return null;
    }
}
